/*
 * Drives the dashboard through Robolectric against the backend that backend() starts, and checks
 * what the user sees. It covers how a dashboard with no stored categories hands off to the refresh
 * screen and back, and how a failed refresh offers a retry. It also covers how the tabs, spinners
 * and both drawers mirror the loaded categories, what a recreate keeps while offline, and how
 * search suggests and opens a stored article. Each test starts the backend and signs in before it
 * builds any activity. Later screens are built fresh from the intents the tests assert, since
 * Robolectric only records those intents.
 */
package com.garmelin.pipeline.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.models.CategoryDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import newsreader.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DashboardActivityTest extends AppTestSupport {

    @Test
    public void emptyCategoriesAreLoadedThroughTheRefreshScreen() throws Exception {
        backend();
        signIn();
        // setup() runs create, start and resume, so a dashboard with no categories stored has
        // already asked for the refresh screen by the time the next started intent is read.
        ActivityController<DashboardActivity> empty = Robolectric.buildActivity(DashboardActivity.class).setup();
        assertEquals(RefreshCategoryActivity.class.getName(), shadowOf(empty.get()).getNextStartedActivity().getComponent().getClassName());
        // The first dashboard's lifecycle is ended here, before the refresh screen runs on its
        // own.
        empty.pause().stop().destroy();

        // The refresh screen is built directly from its class; it finishes once the categories
        // have loaded, and waitFor polls for that.
        final RefreshCategoryActivity refresh = Robolectric.buildActivity(RefreshCategoryActivity.class).setup().get();
        waitFor(refresh::isFinishing);

        assertEquals(DashboardActivity.class.getName(), shadowOf(refresh).getNextStartedActivity().getComponent().getClassName());
        // After the refresh, a second dashboard starts nothing, which shows the categories were
        // stored.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void networkErrorShowsRetryWhichLoadsTheCategories() throws Exception {
        backend();
        signIn();
        stopBackend();
        // With the backend stopped, the refresh request fails and the animator moves to child 1,
        // where the retry button is clicked below.
        final RefreshCategoryActivity refresh = Robolectric.buildActivity(RefreshCategoryActivity.class).setup().get();
        final ViewAnimator animator = (ViewAnimator) refresh.findViewById(R.id.viewAnimator);
        waitFor(() -> animator.getDisplayedChild() == 1);

        // The backend comes back before the click, so the retried request can succeed and the
        // screen finishes.
        startBackend();
        click(refresh, R.id.btnRetry);
        waitFor(refresh::isFinishing);
    }

    @Test
    public void tabsDrawersAndSpinnerFollowTheCategories() throws Exception {
        backend();
        signIn();
        DashboardActivity dashboard = openDashboard();

        TabLayout tabs = (TabLayout) dashboard.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Bookmarks", "World", "Business", "Technology"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textView)).getText().toString());
        }
        // The pager opens on item 1, World, rather than on Bookmarks at item 0.
        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.viewPager)).getCurrentItem());
        // Only a tab whose category has subcategories gets a spinner adapter: Business lists two,
        // starting with Markets, while Technology's spinner has no adapter at all.
        AppCompatSpinner business = (AppCompatSpinner) tabs.getTabAt(2).getCustomView().findViewById(R.id.spinner);
        assertEquals(2, business.getAdapter().getCount());
        assertEquals("Markets", business.getAdapter().getItem(0).toString());
        assertNull(((AppCompatSpinner) tabs.getTabAt(3).getCustomView().findViewById(R.id.spinner)).getAdapter());

        ExpandableListView right = (ExpandableListView) dashboard.findViewById(R.id.searchNavList);
        // The right drawer has three groups, with none for Bookmarks, and group 1, Business, has
        // the two subcategories.
        assertEquals(3, right.getExpandableListAdapter().getGroupCount());
        assertEquals(2, right.getExpandableListAdapter().getChildrenCount(1));
        // Clicking group 2 moves the pager to item 3, because tab positions run one ahead of group
        // positions to make room for Bookmarks.
        dashboard.onGroupClick(right, null, 2, 2);
        assertEquals(3, ((ViewPager) dashboard.findViewById(R.id.viewPager)).getCurrentItem());

        ListView left = (ListView) dashboard.findViewById(R.id.settingNavList);
        // The left drawer has six entries, and entry 1 reopens the refresh screen.
        assertEquals(6, left.getAdapter().getCount());
        assertEquals("Refresh Categories", left.getAdapter().getItem(1));
        left.performItemClick(null, 1, 1);
        assertEquals(RefreshCategoryActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationKeepsTheTabsAndTheirArticles() throws Exception {
        backend();
        signIn();
        ActivityController<DashboardActivity> controller = dashboardOpened();
        // Offline, the rotated pages can only show what their retained loaders hand back.
        stopBackend();

        DashboardActivity rotated = controller.recreate().get();

        assertEquals(4, ((TabLayout) rotated.findViewById(R.id.tabLayout)).getTabCount());
        final RecyclerView world = list(page(rotated, 1));
        // The adapter may fill after the recreated activity resumes, so the test waits until it
        // holds exactly one full server page of PAGE_SIZE articles.
        waitFor(() -> world.getAdapter().getItemCount() == NewsServer.PAGE_SIZE);
    }

    @Test
    public void searchSuggestsStoredArticlesByTitleAndOpensThePick() throws Exception {
        backend();
        signIn();
        DashboardActivity dashboard = openDashboard();
        // The same article stored under a second category is suggested once.
        ContentValues copy = new ContentValues();
        copy.put("_cat_id", "20");
        copy.put("_article_id", "101");
        copy.put("_title", "World trade picks up");
        // The row is inserted through the resolver beside the dashboard's own rows and differs
        // only in its category id.
        dashboard.getContentResolver().insert(ItemsContract.CategoryDetails.CONTENT_URI, copy);
        SearchView search = (SearchView) dashboard.findViewById(R.id.searchView);

        // Passing false sets the query text without submitting it, which is enough to run the
        // suggestion lookup.
        search.setQuery("trade", false);

        assertEquals(1, search.getSuggestionsAdapter().getCount());
        // Picking suggestion 0 opens the article page and passes the picked row as a serialized
        // CategoryDetails under the Content extra.
        dashboard.onSuggestionClick(0);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ContentPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("World trade picks up", ((CategoryDetails) opened.getSerializableExtra("Content")).title);
    }
}
