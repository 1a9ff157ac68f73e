/*
 * Checks password recovery against the backend. A known address closes the screen with a success
 * toast and gets a new password by mail, which the login endpoint then accepts. An unknown address
 * only toasts an error and leaves the screen open.
 */
package com.garmelin.pipeline.activities;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ForgotPasswordActivityTest extends AppTestSupport {

    @Test
    public void knownAddressIsMailedANewPassword() throws Exception {
        backend();
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.edtUsername, "demo@newsreader.example");

        click(activity, R.id.btnRecoverPassword);
        waitFor(activity::isFinishing);

        assertEquals("A new password has been sent to your e-mail address.", ShadowToast.getTextOfLatestToast());
        // An error value of 0 from login with the mailed password shows that the reset took effect
        // on the server.
        assertEquals(0, call("login", "name", "demo", "pass", mailedPassword("demo@newsreader.example")).get("error"));
    }

    @Test
    public void unknownAddressKeepsTheScreenOpen() throws Exception {
        backend();
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.edtUsername, "nobody@acme.example");

        click(activity, R.id.btnRecoverPassword);
        // This path never finishes the screen, so the test waits on the toast instead.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid username or e-mail address.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
