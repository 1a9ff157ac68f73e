package com.garmelin.pipeline.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginActivityTest extends AppTestSupport {

    @Test
    public void launcherOpensTheLoginScreen() {
        Context context = RuntimeEnvironment.getApplication();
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
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.edtPassword)).setText("secret");

        activity.findViewById(R.id.btnLogin).performClick();

        assertEquals(1f, activity.findViewById(R.id.tvErrorUsername).getAlpha(), 0f);
        assertEquals(0f, activity.findViewById(R.id.tvErrorPassword).getAlpha(), 0f);
        // Child 1, the progress view, shows only once a request starts.
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.viewAnimator)).getDisplayedChild());
    }
}
