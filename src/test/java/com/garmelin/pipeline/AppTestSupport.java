package com.garmelin.pipeline;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garmelin.pipeline.activities.DashboardActivity;
import com.garmelin.pipeline.activities.RefreshCategoryActivity;
import com.garmelin.pipeline.database.DBHelper;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.models.BookmarkList;
import com.garmelin.pipeline.models.User;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.PDFDownloader;
import com.garmelin.pipeline.utils.ToastAlert;
import com.garmelin.pipeline.volley.ErrorParser;
import com.garmelin.pipeline.volley.VolleyController;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsreader.NewsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a new Application, while the app's singletons keep the first one
 * they saw; clearing them after each test lets the next Application set them up again. Tests that
 * talk to the server get the backend replacement, back at its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    private static NewsServer server;
    private static boolean listening;
    private static final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();

    @After
    public void clearSingletons() throws Exception {
        // A reply or load still under way would land in the next test: a stale token's reply
        // logs its user out there.
        waitFor(AppTestSupport::backgroundWorkDone);
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        ReflectionHelpers.setStaticField(BookmarkList.class, "instance", null);
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ToastAlert.class, "instance", null);
        ReflectionHelpers.setStaticField(ErrorParser.class, "instance", null);
        ReflectionHelpers.setStaticField(PDFDownloader.class, "instance", null);
    }

    /**
     * True once no request is in flight, no loader is loading and the main looper has run what
     * they handed it.
     */
    private static boolean backgroundWorkDone() throws Exception {
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        VolleyController volley = ReflectionHelpers.getStaticField(VolleyController.class, "instance");
        Set<?> requests = volley == null ? new HashSet<>() : ReflectionHelpers.getField(ReflectionHelpers.getField(volley, "requestQueue"), "current");
        synchronized (requests) {
            if (!requests.isEmpty()) {
                return false;
            }
        }
        return loads.getActiveCount() == 0 && loads.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * The backend replacement on 127.0.0.1:443, listening and back at its seed data.
     */
    protected static NewsServer backend() throws Exception {
        if (server == null) {
            server = new NewsServer(Paths.get("stubs/server/newsreader/data.txt"), new PrintStream(serverOutput, true));
        }
        startBackend();
        server.reset();
        return server;
    }

    /**
     * The server stops listening; its state stays for startBackend.
     */
    protected static void stopBackend() {
        server.stop();
        listening = false;
    }

    protected static void startBackend() throws Exception {
        if (!listening) {
            server.start(System.getProperty("newsreader.keystore"), "changeit");
            listening = true;
        }
    }

    /**
     * The password in the last mail that the backend "sent" to this address.
     */
    protected static String mailedPassword(String mail) {
        Matcher m = Pattern.compile("MAIL to " + Pattern.quote(mail) + ": .*password (\\S+)\\)").matcher(serverOutput.toString());
        String password = null;
        while (m.find()) {
            password = m.group(1);
        }
        return password;
    }

    /**
     * Runs the main looper until the condition holds, as the app's replies arrive there.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }

    /**
     * The backend's reply to a form posted to one endpoint; backend() must have run.
     */
    protected static Map<String, Object> call(String endpoint, String... keysAndValues) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return server.answer(endpoint, form);
    }

    /**
     * Logs the seeded user in at the backend and stores the session, as LoginClient does.
     */
    protected static User signIn() throws Exception {
        String token = (String) call("login", "name", "demo", "pass", "demo1234").get("token");
        User user = new User("1", "demo", "demo@newsreader.example", token);
        UserSession.get().createSession(user);
        return user;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The dashboard of the signed-in seed user, with the categories that the refresh screen
     * stores, once its first category page holds its first page of articles.
     */
    protected static DashboardActivity openDashboard() throws Exception {
        return dashboardOpened().get();
    }

    protected static ActivityController<DashboardActivity> dashboardOpened() throws Exception {
        final RefreshCategoryActivity refresh = Robolectric.buildActivity(RefreshCategoryActivity.class).setup().get();
        waitFor(refresh::isFinishing);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        final RecyclerView world = list(page(dashboard.get(), 1));
        waitFor(() -> world.getAdapter().getItemCount() == NewsServer.PAGE_SIZE);
        return dashboard;
    }

    /**
     * The dashboard's page at a tab position: 0 Bookmarks, then one per category.
     */
    protected static Fragment page(DashboardActivity dashboard, int position) {
        return dashboard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    protected static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerView);
    }

    /**
     * A stored category, so that the dashboard opens without refreshing them first.
     */
    protected static void storeCategory(String catId, String name) {
        ContentValues cv = new ContentValues();
        cv.put("_cat_id", catId);
        cv.put("_name", name);
        cv.put("_depth", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ItemsContract.Category.CONTENT_URI, cv);
    }
}
