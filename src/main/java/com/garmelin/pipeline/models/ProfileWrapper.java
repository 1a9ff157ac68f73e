/*
 * Reads and writes the signed-in user in the Users table through the content resolver. It also
 * wipes category and bookmark data when a profile is removed. getProfile returns the most recently
 * inserted user row, so calling createProfile and then getProfile yields the new user.
 * deleteCategories also clears BookmarkList's memory, so BookmarkList.initialize must have run
 * first.
 */
package com.garmelin.pipeline.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garmelin.pipeline.database.ItemsContract;

import java.util.ArrayList;

public class ProfileWrapper
{

    private Context context;

    public ProfileWrapper(Context context)
    {
        this.context = context;
    }

    public boolean createProfile(User user)
    {
        ContentValues cv = new ContentValues();
        cv.put("_uid", user.uid);
        cv.put("_name", user.name);
        cv.put("_mail", user.mail);
        cv.put("_token", user.token);
        Uri uri = context.getContentResolver().insert(ItemsContract.Users.CONTENT_URI, cv);
        // insert returns null when the provider does not store the row, and that is reported as
        // false.
        return uri != null;
    }

    public void updateProfile(User user)
    {

    }

    public void deleteProfile(User user)
    {
        String where = "_uid=?";
        // Deletes by uid, then clears all category, detail and bookmark data, not just this
        // user's.
        context.getContentResolver().delete(ItemsContract.Users.CONTENT_URI, where, new String[]{String.valueOf(user.uid)});
        deleteCategories();
    }

    public void deleteCategories()
    {
        context.getContentResolver().delete(ItemsContract.Category.CONTENT_URI, null, null);
        context.getContentResolver().delete(ItemsContract.SubCategory.CONTENT_URI, null, null);
        context.getContentResolver().delete(ItemsContract.CategoryDetails.CONTENT_URI, null, null);
        context.getContentResolver().delete(ItemsContract.Bookmarks.CONTENT_URI, null, null);
        // Needs BookmarkList.initialize to have run; before that, getInstance returns null here.
        BookmarkList.getInstance().clearAll();
    }

    public void deleteCatDetails(String catId)
    {
        String where = "_cat_id=?";
        // Removes only this category's detail rows; bookmarks for its articles stay.
        context.getContentResolver().delete(ItemsContract.CategoryDetails.CONTENT_URI, where, new String[]{String.valueOf(catId)});
    }

    public User getProfile()
    {
        // When no row exists, an empty User with null fields is returned rather than null.
        User user = new User();
        // The sort "_id DESC LIMIT 1" puts the highest _id, which is the latest insert, first and
        // keeps only that row.
        Cursor c = context.getContentResolver().query(ItemsContract.Users.CONTENT_URI, ItemsContract.Users.PROJECTION_ALL, null, null, "_id DESC LIMIT 1");
        if (c != null && c.getCount() > 0)
        {
            c.moveToFirst();
            user.uid = c.getString(c.getColumnIndex("_uid"));
            user.name = c.getString(c.getColumnIndex("_name"));
            user.mail = c.getString(c.getColumnIndex("_mail"));
            user.token = c.getString(c.getColumnIndex("_token"));
        }
        if (c != null) c.close();
        return user;
    }

    public ArrayList<User> getProfiles()
    {
        ArrayList<User> users = new ArrayList<User>();
        // Uses the same one-row limit as getProfile, so the list holds at most one user.
        Cursor c = context.getContentResolver().query(ItemsContract.Users.CONTENT_URI, ItemsContract.Users.PROJECTION_ALL, null, null, "_id DESC LIMIT 1");
        if (c != null && c.getCount() > 0)
        {
            c.moveToFirst();
            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row.
            do
            {
                User user = new User();
                user.uid = c.getString(c.getColumnIndex("_uid"));
                user.name = c.getString(c.getColumnIndex("_name"));
                user.mail = c.getString(c.getColumnIndex("_mail"));
                user.token = c.getString(c.getColumnIndex("_token"));
                users.add(user);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return users;
    }

}
