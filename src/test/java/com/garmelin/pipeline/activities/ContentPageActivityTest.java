/*
 * Tests the article screen opened from the first row of the dashboard's World page.
 * openFirstArticle clicks the row, takes the intent the dashboard started, copies it through a
 * Parcel, and builds the article screen from that copy. One test checks the title, the date, the
 * description fetched into the web view, and the picture. The other toggles the bookmark on and
 * off, recreating the screen while the backend is stopped. It checks the stored bookmarks and the
 * server's list at each step.
 */
package com.garmelin.pipeline.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentPageActivityTest extends AppTestSupport {

    /**
     * Taps the first row of the World page and opens the screen that the tap starts.
     */
    static ActivityController<ContentPageActivity> openFirstArticle(DashboardActivity dashboard) {
        // Position 1 is the first category page, after Bookmarks at 0.
        RecyclerView list = list(page(dashboard, 1));
        // findViewHolderForAdapterPosition returns null for a row that is not laid out;
        // openDashboard has already waited for the first page of articles.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // As on a device, the started screen gets its own copy of the extras.
        Parcel parcel = Parcel.obtain();
        // getNextStartedActivity hands back the intent the click started and removes it from the
        // queue.
        shadowOf(dashboard).getNextStartedActivity().writeToParcel(parcel, 0);
        // Reading starts where writing ended unless the position is reset to 0 first.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        return Robolectric.buildActivity(ContentPageActivity.class, intent).setup();
    }

    @Test
    public void articlePageShowsThePictureAndFetchesTheMissingDescription() throws Exception {
        backend();
        signIn();
        final ContentPageActivity article = openFirstArticle(openDashboard()).get();

        assertEquals("World", article.getSupportActionBar().getTitle());
        assertEquals("World trade picks up", ((TextView) article.findViewById(R.id.title)).getText().toString());
        // Going by this assert, the created value appears as the server sent it, not as a relative
        // time.
        assertEquals("2026-12-16 08:00:00", ((TextView) article.findViewById(R.id.created)).getText().toString());
        final WebView web = (WebView) article.findViewById(R.id.webView);
        // The description arrives by a separate fetch, so the test waits for the web view's last
        // loaded data instead of reading it at once.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Shipping volumes rose"));
        final ImageView image = (ImageView) article.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void bookmarkOnTheArticlePageTogglesItOnAndOff() throws Exception {
        backend();
        User user = signIn();
        ActivityController<ContentPageActivity> page = openFirstArticle(openDashboard());
        final ContentPageActivity bookmarked = page.get();
        final WebView web = (WebView) bookmarked.findViewById(R.id.webView);

        click(bookmarked, R.id.bookmark);
        // All three conditions must hold together: the button is selected, one bookmark row is
        // stored, and the description has loaded.
        waitFor(() -> bookmarked.findViewById(R.id.bookmark).isSelected() && storedBookmarks() == 1
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Shipping volumes rose"));
        // The server holds the bookmark too, under this user's token.
        assertEquals(1, ((List<?>) call("bookmarks", "auth_token", user.token).get("bookmarks")).size());
        // Turned while offline, the page shows what its retained loader hands back.
        stopBackend();
        // With the backend stopped, the selected state after recreation can only come from what
        // the screen kept, not from a new reply.
        final ContentPageActivity article = page.recreate().get();
        assertTrue(article.findViewById(R.id.bookmark).isSelected());
        // The backend is listening again, so the removal below can reach the server.
        startBackend();

        click(article, R.id.bookmark);
        waitFor(() -> !article.findViewById(R.id.bookmark).isSelected() && storedBookmarks() == 0);
        // The server's list is empty again after the second toggle.
        assertTrue(((List<?>) call("bookmarks", "auth_token", user.token).get("bookmarks")).isEmpty());
    }

    static int storedBookmarks() {
        // Counts every row of the bookmarks table through the app's content provider.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(ItemsContract.Bookmarks.CONTENT_URI, null, null, null, null).getCount();
    }
}
