/*
 * Process-wide login state. init builds a single instance that loads the stored profile, and get
 * returns it, or null before init. createSession stores a user and makes it current. logout
 * deletes the stored data and opens the login screen in a fresh task.
 */
package com.garmelin.pipeline.models;

import android.content.Context;
import android.content.Intent;

import com.garmelin.pipeline.activities.LoginActivity;

public class UserSession
{

    private static UserSession instance = null;
    private Context context;
    private User current;
    private ProfileWrapper profileWrapper;

    public UserSession(Context context)
    {
        this.context = context;
        profileWrapper = new ProfileWrapper(this.context);
        current = profileWrapper.getProfile();

    }

    public synchronized static void init(Context context)
    {
        if (instance == null)
        {
            instance = new UserSession(context);
        }
    }

    public synchronized static UserSession get()
    {
        return instance;
    }

    public boolean hasSession()
    {
        // A token that is null, empty or only spaces counts as logged out.
        return (current.token != null && current.token.trim().length() > 0);
    }

    public void createSession(User user)
    {
        profileWrapper.createProfile(user);
        current = user;
    }

    public void removeSession()
    {
        profileWrapper.deleteProfile(current);
        current = null;
        // The current user is replaced by an empty User, so hasSession returns false instead of
        // failing on null.
        current = new User();
    }

    public ProfileWrapper getProfileWrapper()
    {
        return profileWrapper;
    }

    public User getProfile()
    {
        return current;
    }

    public void logout()
    {
        removeSession();
        Intent i = new Intent(context, LoginActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; combined, they drop the back stack
        // so the logged-in screens cannot be reached with Back.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


}
