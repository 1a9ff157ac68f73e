/*
 * Checks both ways a session ends here: the last entry of the dashboard's left drawer, and a
 * server that has stopped accepting the token during a category refresh. Either way the app lands
 * on the login screen with no session. A manual logout also empties the stored categories and
 * subcategories and makes the server reject the old token.
 */
package com.garmelin.pipeline.activities;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.models.User;
import com.garmelin.pipeline.models.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import newsreader.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends AppTestSupport {

    /**
     * Sums the rows of the category and subcategory tables through the content resolver; 0 means
     * both tables were emptied.
     */
    private static int storedCategoryRows() {
        int rows = 0;
        for (Uri uri : new Uri[]{ItemsContract.Category.CONTENT_URI, ItemsContract.SubCategory.CONTENT_URI}) {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
            rows += c.getCount();
            c.close();
        }
        return rows;
    }

    @Test
    public void logoutFromTheLeftDrawerEndsTheSession() throws Exception {
        backend();
        final User user = signIn();
        // A stored category keeps the dashboard from sending the user on to the refresh screen
        // during setup.
        storeCategory("30", "Technology");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        ListView settings = (ListView) activity.findViewById(R.id.settingNavList);
        // Logout is found as the last drawer entry rather than at a fixed index.
        int logout = settings.getAdapter().getCount() - 1;
        assertEquals("Logout", settings.getAdapter().getItem(logout));
        settings.performItemClick(null, logout, logout);

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserSession.get().hasSession());
        assertEquals(0, storedCategoryRows());
        // The server-side logout can finish after the screen switches, so the old token is polled
        // until category-menu answers with INVALID_TOKEN.
        waitFor(() -> NewsServer.INVALID_TOKEN.equals(call("category-menu", "auth_token", user.token).get("message")));
    }

    @Test
    public void invalidTokenLogsOut() throws Exception {
        backend();
        User user = signIn();
        // Logging out directly on the server leaves the app holding a token the server now
        // rejects.
        call("logout", "auth_token", user.token);
        Application application = RuntimeEnvironment.getApplication();

        Robolectric.buildActivity(RefreshCategoryActivity.class).setup();
        waitFor(() -> !UserSession.get().hasSession());

        assertEquals(LoginActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        // The profile's token field itself is cleared to null, not only the session flag.
        assertEquals(null, UserSession.get().getProfileWrapper().getProfile().token);
    }
}
