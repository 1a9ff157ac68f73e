/*
 * Covers the screens that the dashboard's left drawer opens: the notifications list with its empty
 * view, reading one notification along with the unread badge on the dashboard, and the about and
 * terms pages. Notifications arrive through push(), which is shared with the messaging service
 * test. Each list is built fresh after pushing so that it reads what was stored. Drawer entries
 * are clicked by their label, and the intent each click records is handed to a newly built
 * activity.
 */
package com.garmelin.pipeline.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.garmelin.pipeline.notifications.MyFirebaseMessagingServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsActivityTest extends AppTestSupport {

    /**
     * Starts the backend, signs in and stores one category, so the dashboard opens on its own
     * content instead of moving to the refresh screen.
     */
    private static DashboardActivity dashboardWithAStoredCategory() throws Exception {
        backend();
        signIn();
        storeCategory("30", "Technology");
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Clicks every entry whose label equals item; if no label matches, nothing is clicked and the
     * next started intent is then null.
     */
    private static void clickSetting(DashboardActivity dashboard, String item) {
        ListView settings = (ListView) dashboard.findViewById(R.id.settingNavList);
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (item.equals(settings.getAdapter().getItem(i))) {
                settings.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void leftDrawerOpensTheListOrItsEmptyView() throws Exception {
        DashboardActivity dashboard = dashboardWithAStoredCategory();
        clickSetting(dashboard, "Notifications");
        Intent intent = shadowOf(dashboard).getNextStartedActivity();

        NotificationsActivity empty = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        assertEquals("Notifications", empty.getSupportActionBar().getTitle());
        // Before any push, the list has no rows and the empty view is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());

        // Both pushes become rows, and the list is built again so it reads them.
        push("1", "first");
        push("1", "second");
        ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class, intent).setup();
        ListView rows = (ListView) controller.get().findViewById(R.id.notificationList);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.GONE, controller.get().findViewById(R.id.emptyView).getVisibility());

        // recreate() rebuilds the list screen as a rotation would, and both rows are still there.
        NotificationsActivity rotated = controller.recreate().get();
        assertEquals(2, ((ListView) rotated.findViewById(R.id.notificationList)).getAdapter().getCount());
    }

    @Test
    public void readingANotificationShowsItAndLowersTheBadge() throws Exception {
        DashboardActivity dashboard = dashboardWithAStoredCategory();
        final TextView badge = (TextView) dashboard.findViewById(R.id.tvNotificationCount);
        assertEquals(View.GONE, badge.getVisibility());
        push("1", "Markets close at a record");
        push("1", "third");
        // The badge shows the unread count as two digits, 02 after two pushes, and it updates
        // asynchronously, so the test waits for it.
        waitFor(() -> "02".equals(badge.getText().toString()));

        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.notificationList);
        // Row 1 is clicked, and the read screen shows the first of the two pushes, so the list
        // puts the newest notification first.
        rows.performItemClick(null, 1, 1);
        ReadNotificationActivity read = Robolectric.buildActivity(ReadNotificationActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        assertEquals("Markets close at a record", ((TextView) read.findViewById(R.id.tvMessage)).getText().toString());
        // Reading one notification lowers the badge from 02 to 01, and with one still unread the
        // badge stays visible.
        waitFor(() -> "01".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void aboutUsAndTermsShowTheirPages() throws Exception {
        DashboardActivity dashboard = dashboardWithAStoredCategory();

        clickSetting(dashboard, "About us");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("About Us", about.getSupportActionBar().getTitle());
        // Each page loads an asset file into its WebView, and the shadow records the last URL
        // loaded.
        assertEquals("file:///android_asset/about_us", shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());

        clickSetting(dashboard, "Terms and Privacy");
        TermsAndPrivacyActivity terms = Robolectric.buildActivity(TermsAndPrivacyActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("Terms and Privacy", terms.getSupportActionBar().getTitle());
        assertEquals("file:///android_asset/terms_and_privacy", shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
