/*
 * Tests the change-password screen against the backend replacement. Each test resets the backend
 * to its seed data, signs in the demo user, and opens the screen with its three fields filled. A
 * success is checked through the toast and through logins at the backend. The failure cases check
 * that no request goes out or that the screen stays open.
 */
package com.garmelin.pipeline.activities;

import android.widget.ViewAnimator;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ChangePasswordActivityTest extends AppTestSupport {

    private ChangePasswordActivity fill(String old, String password, String confirm) throws Exception {
        // The reset to seed data keeps a password changed by an earlier test from carrying over.
        backend();
        signIn();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.edtOldPassword, old);
        type(activity, R.id.edtNewPassword, password);
        type(activity, R.id.edtConfirm, confirm);
        return activity;
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        ChangePasswordActivity activity = fill("demo1234", "fresh5678", "fresh5678");

        click(activity, R.id.btnSubmit);
        // The screen finishing is the sign that the reply arrived.
        waitFor(activity::isFinishing);

        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        // Going by these asserts, error 0 means the backend accepted the login and 1 means it
        // refused it.
        assertEquals(0, call("login", "name", "demo", "pass", "fresh5678").get("error"));
        assertEquals(1, call("login", "name", "demo", "pass", "demo1234").get("error"));
    }

    @Test
    public void mismatchShowsItsErrorWithoutARequest() throws Exception {
        ChangePasswordActivity activity = fill("demo1234", "fresh5678", "fresh0000");

        click(activity, R.id.btnSubmit);

        // Alpha 1 means the mismatch label is showing, and the animator is still on its first
        // child, so the screen did not switch away.
        assertEquals(1f, activity.findViewById(R.id.tvErrorMismatch).getAlpha(), 0f);
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.animator)).getDisplayedChild());
        // The old password still logs in, so no change reached the backend.
        assertEquals(0, call("login", "name", "demo", "pass", "demo1234").get("error"));
    }

    @Test
    public void wrongOldPasswordKeepsTheScreenOpen() throws Exception {
        ChangePasswordActivity activity = fill("wrong", "fresh5678", "fresh5678");

        click(activity, R.id.btnSubmit);
        // A refused change does not finish the screen, so the test waits for any toast instead.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The old password is invalid.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
