/*
 * Checks sign-up. A valid form closes the screen with a success toast, and the backend mails a
 * password that then logs in. A name containing a digit is rejected on the form without a request.
 * fill() builds the screen and types the fields both tests share, leaving only the name to vary.
 */
package com.garmelin.pipeline.activities;

import android.widget.ViewAnimator;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignUpActivityTest extends AppTestSupport {

    private SignUpActivity fill(String name) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.edtName, name);
        type(activity, R.id.edtCompanyName, "Acme");
        type(activity, R.id.edtEmail, "ann@acme.example");
        type(activity, R.id.edtUsername, "ann");
        return activity;
    }

    @Test
    public void signUpMailsAPasswordThatLogsIn() throws Exception {
        backend();
        SignUpActivity activity = fill("Ann Lee");

        click(activity, R.id.btnSignUp);
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Successfully"));

        // An error of 0 from login with the mailed password shows the new account exists on the
        // server.
        assertEquals(0, call("login", "name", "ann", "pass", mailedPassword("ann@acme.example")).get("error"));
    }

    @Test
    public void nameWithADigitShowsItsErrorWithoutARequest() {
        SignUpActivity activity = fill("Ann 2");

        click(activity, R.id.btnSignUp);

        // Only the name error shows, at alpha 1, while the company error stays hidden and the
        // animator stays on child 0, so no request was started.
        assertEquals(1f, activity.findViewById(R.id.tvErrorName).getAlpha(), 0f);
        assertEquals(0f, activity.findViewById(R.id.tvErrorCompanyName).getAlpha(), 0f);
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.viewAnimator)).getDisplayedChild());
    }
}
