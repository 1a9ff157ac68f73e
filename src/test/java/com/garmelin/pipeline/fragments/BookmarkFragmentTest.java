/*
 * Drives the dashboard's bookmarks page (page 0) against the test backend after a sign-in. One
 * test stores a bookmark on the server first and expects the tab to fetch it when shown. Another
 * detaches the fragment while its refresh is in flight and expects the shared BookmarkList
 * singleton to receive the reply anyway. The third bookmarks a row on page 1 and expects both that
 * row's button and the bookmarks list to show it.
 */
package com.garmelin.pipeline.fragments;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.activities.DashboardActivity;
import com.garmelin.pipeline.adapters.BookmarksAdapter;
import com.garmelin.pipeline.models.BookmarkList;
import com.garmelin.pipeline.models.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BookmarkFragmentTest extends AppTestSupport {

    @Test
    public void emptyBookmarksTabFetchesThemWhenShown() throws Exception {
        backend();
        User user = signIn();
        // The bookmark is added on the server before the dashboard opens, so the only way it can
        // reach the list is the fetch made when the tab is shown.
        call("add-bookmark", "auth_token", user.token, "uid", user.uid, "cat_id", "30", "article_id", "302");
        DashboardActivity dashboard = openDashboard();

        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(0);

        final RecyclerView list = list(page(dashboard, 0));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("A phone that lasts a week", ((BookmarksAdapter) list.getAdapter()).getItemAtPosition(0).title);
    }

    @Test
    public void theBookmarksTabWhoseViewIsGoneStillTakesTheReply() throws Exception {
        backend();
        User user = signIn();
        call("add-bookmark", "auth_token", user.token, "uid", user.uid, "cat_id", "30", "article_id", "302");
        DashboardActivity dashboard = openDashboard();
        BookmarkFragment bookmarks = (BookmarkFragment) page(dashboard, 0);
        bookmarks.onRefresh();

        // commitNow detaches at once, so the view is gone before the reply lands; the wait then
        // reads the singleton rather than an adapter.
        dashboard.getSupportFragmentManager().beginTransaction().detach(bookmarks).commitNow();

        waitFor(() -> BookmarkList.getInstance().bookmarks.size() == 1);
    }

    @Test
    public void bookmarkOnARowShowsOnItAndInTheTab() throws Exception {
        backend();
        signIn();
        DashboardActivity dashboard = openDashboard();
        final RecyclerView world = list(page(dashboard, 1));

        // Taps the bookmark button on position 1 of the page-1 list through its view holder.
        world.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bookmark).performClick();

        final RecyclerView bookmarks = list(page(dashboard, 0));
        // One wait covers both conditions, so the test passes only once the tab's count and the
        // row's selected state both hold.
        waitFor(() -> bookmarks.getAdapter().getItemCount() == 1
                && world.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bookmark).isSelected());
        assertEquals("Summit agrees on climate fund", ((BookmarksAdapter) bookmarks.getAdapter()).getItemAtPosition(0).title);
    }
}
