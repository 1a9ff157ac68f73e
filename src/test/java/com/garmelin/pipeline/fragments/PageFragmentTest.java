/*
 * Exercises PageFragment paging, content-observer registration and subcategory selection on a
 * signed-in dashboard backed by the test backend. The load-more test pins its counts: the world
 * page starts with 3 items, a first load-more gives 6, a second gives 7 and hides the load-more
 * animator, and a refresh returns to 3 with the animator shown again. Other tests check that
 * pause/resume cycles add no observers on the category-details URI, that a detached page still
 * finishes loading, and that choosing a subcategory fills page 2.
 */
package com.garmelin.pipeline.fragments;

import android.content.ContentResolver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.activities.DashboardActivity;
import com.garmelin.pipeline.adapters.CatItemsAdapter;
import com.garmelin.pipeline.database.ItemsContract;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PageFragmentTest extends AppTestSupport {

    @Test
    public void loadMorePagesUntilTheLastThenRefreshStartsAgain() throws Exception {
        backend();
        signIn();
        DashboardActivity dashboard = openDashboard();
        final PageFragment world = (PageFragment) page(dashboard, 1);
        final RecyclerView list = list(world);
        final View loadMore = world.getView().findViewById(R.id.animatorLoad);
        assertEquals("World trade picks up", ((CatItemsAdapter) list.getAdapter()).getItemAtPosition(0).title);
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        world.getView().findViewById(R.id.btnLoadMore).performClick();
        // From 3 to 6: this page adds 3 items and the animator stays visible because more remain.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        world.getView().findViewById(R.id.btnLoadMore).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        // The last page adds only 1 item, so the load-more animator is hidden.
        assertEquals(View.GONE, loadMore.getVisibility());

        world.onRefresh();
        // A refresh drops the extra pages: the count falls back to 3 and the load-more control
        // shows again.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && loadMore.getVisibility() == View.VISIBLE);
    }

    @Test
    public void pagesWatchTheArticlesOnceHoweverOftenTheyResume() throws Exception {
        backend();
        signIn();
        ActivityController<DashboardActivity> dashboard = dashboardOpened();
        ContentResolver resolver = dashboard.get().getContentResolver();
        // Baseline observer count after the first resume; two more pause/resume cycles must leave
        // it the same, so registrations may not stack.
        int watching = shadowOf(resolver).getContentObservers(ItemsContract.CategoryDetails.CONTENT_URI).size();

        dashboard.pause().resume().pause().resume();

        assertEquals(watching, shadowOf(resolver).getContentObservers(ItemsContract.CategoryDetails.CONTENT_URI).size());
    }

    @Test
    public void aPageWhoseViewIsGoneStillTakesItsReply() throws Exception {
        backend();
        signIn();
        DashboardActivity dashboard = openDashboard();
        final PageFragment world = (PageFragment) page(dashboard, 1);
        world.getView().findViewById(R.id.btnLoadMore).performClick();

        dashboard.getSupportFragmentManager().beginTransaction().detach(world).commitNow();

        // isLoading has to turn false even though the view was detached before the reply arrived.
        waitFor(() -> !world.isLoading());
    }

    @Test
    public void pickingASubcategoryLoadsItsArticles() throws Exception {
        backend();
        signIn();
        DashboardActivity dashboard = openDashboard();

        // onChildClick is called directly with null parent and view, group 1, child 1 and id 1, as
        // a tap on that child would.
        dashboard.onChildClick(null, null, 1, 1, 1);

        final PageFragment business = (PageFragment) page(dashboard, 2);
        final RecyclerView list = list(business);
        waitFor(() -> list.getAdapter().getItemCount() == 2
                && "Steelmaker buys a rival".equals(((CatItemsAdapter) list.getAdapter()).getItemAtPosition(0).title));
        // The page header shows the chosen subcategory's name.
        assertEquals("Companies", ((TextView) business.getView().findViewById(R.id.header)).getText().toString());
    }
}
