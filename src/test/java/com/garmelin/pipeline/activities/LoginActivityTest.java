/*
 * Covers the login screen from launch to dashboard. The launcher intent resolves to this screen
 * and its labels render, and a blank username fails validation locally. Good credentials store a
 * session and open the dashboard. A refusal or an unreachable server surfaces as a toast.
 * Validation errors are read from the alpha of the error views, 1 when shown and 0 when hidden,
 * and the view animator's child index tells whether a request is in progress.
 */
package com.garmelin.pipeline.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.models.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestSupport {

    @Test
    public void launcherOpensTheLoginScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest's launcher entry, so this assertion
        // follows whichever activity holds it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertEquals("Pipeline", ((TextView) activity.findViewById(R.id.pipeline_title)).getText().toString());
        assertNotNull(activity.findViewById(R.id.edtUsername));
        assertNotNull(activity.findViewById(R.id.edtPassword));
        assertEquals("Log in", ((Button) activity.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("Forgot password?", ((Button) activity.findViewById(R.id.btnForgotPassword)).getText().toString());
        assertEquals("Sign up", ((Button) activity.findViewById(R.id.btnSingup)).getText().toString());
    }

    @Test
    public void blankUsernameShowsItsErrorWithoutARequest() {
        // No backend is started in this test, so validation has to stop the click before any
        // request is made.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtPassword, "secret");

        click(activity, R.id.btnLogin);

        // The username error is shown at alpha 1, while the password error stays at 0 because a
        // password was typed.
        assertEquals(1f, activity.findViewById(R.id.tvErrorUsername).getAlpha(), 0f);
        assertEquals(0f, activity.findViewById(R.id.tvErrorPassword).getAlpha(), 0f);
        // Child 1, the progress view, shows only once a request starts.
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.viewAnimator)).getDisplayedChild());
    }

    @Test
    public void loginStoresTheSessionAndOpensTheDashboard() throws Exception {
        backend();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtUsername, "demo");
        type(activity, R.id.edtPassword, "demo1234");

        click(activity, R.id.btnLogin);
        // The screen finishes after a successful login, so waiting on isFinishing covers the
        // asynchronous round trip.
        waitFor(activity::isFinishing);

        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserSession.get().hasSession());
        assertEquals("demo@newsreader.example", UserSession.get().getProfileWrapper().getProfile().mail);
        // The stored token is tried against category-menu; an error of 0 shows it is a live token
        // the server issued.
        assertEquals(0, call("category-menu", "auth_token", UserSession.get().getProfile().token).get("error"));
    }

    @Test
    public void refusedLoginToastsTheServerMessage() throws Exception {
        backend();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtUsername, "demo");
        type(activity, R.id.edtPassword, "wrong");

        click(activity, R.id.btnLogin);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // A refusal toasts the server's own message, keeps the screen open and stores no session.
        assertEquals("Sorry, unrecognized username or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(UserSession.get().hasSession());
    }

    @Test
    public void unreachableServerToastsTheConnectionError() throws Exception {
        backend();
        // Starting and then stopping the backend leaves the server unreachable for the login
        // request.
        stopBackend();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtUsername, "demo");
        type(activity, R.id.edtPassword, "demo1234");

        click(activity, R.id.btnLogin);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.no_connection_error), ShadowToast.getTextOfLatestToast());
        // After the failure the animator goes back to child 0 from the progress view.
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.viewAnimator)).getDisplayedChild());
    }
}
