/*
 * Signs a user in. The login button runs login(), which checks the username and then the password,
 * flags the first blank one with its error label, and otherwise sends the credentials, device type
 * and push token through the shared LoginClient. The client's callbacks switch the ViewAnimator
 * between its two children while the request runs, and on success open DashboardActivity when
 * UserSession reports a session. The other two buttons start ForgotPasswordActivity or
 * SignUpActivity. Pressing back cancels any pending login.
 */
package com.garmelin.pipeline.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.helpers.LoginClient;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.utils.ToastAlert;
import com.google.firebase.iid.FirebaseInstanceId;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    private ViewAnimator viewAnimator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setUpView();
    }

    /**
     * Must run after setContentView, since every lookup searches the inflated layout; this
     * activity handles clicks for all three buttons.
     */
    private void setUpView()
    {
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnForgotPassword).setOnClickListener(this);
        findViewById(R.id.btnSingup).setOnClickListener(this);

        TextView pipeline_title = (TextView) findViewById(R.id.pipeline_title);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Raleway-SemiBold_0.ttf");

        pipeline_title.setTypeface(custom_font);
    }


    @Override
    public void onClick(View view)
    {
        // Stays null for the login button and unknown ids, so only the two navigation cases start
        // an activity below.
        Intent intent = null;
        switch (view.getId())
        {
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnForgotPassword:
                intent = new Intent(this, ForgotPasswordActivity.class);
                break;
            case R.id.btnSingup:
                intent = new Intent(this, SignUpActivity.class);
                break;
            default:
                break;
        }

        if (intent != null)
            startActivity(intent);
    }

    private void login()
    {
        EditText edtUsername = (EditText) findViewById(R.id.edtUsername);
        EditText edtPassword = (EditText) findViewById(R.id.edtPassword);

        TextView tvErrorUsername = (TextView) findViewById(R.id.tvErrorUsername);
        TextView tvErrorPassword = (TextView) findViewById(R.id.tvErrorPassword);

        // Only the first blank field is flagged: with both empty, only the username label appears.
        // Blankness is judged on trimmed text, so "   " counts as empty, but the untrimmed text is
        // what gets sent.
        if (edtUsername.getText().toString().trim().length() == 0)
        {
            tvErrorUsername.setAlpha(1);
            // The watcher hides the label again as soon as this field is edited.
            edtUsername.addTextChangedListener(new ErrorWatcher(tvErrorUsername));
        }
        else if (edtPassword.getText().toString().trim().length() == 0)
        {
            tvErrorPassword.setAlpha(1);
            edtPassword.addTextChangedListener(new ErrorWatcher(tvErrorPassword));
        }
        else
        {
            loginClient.addParams("name", edtUsername.getText().toString());
            loginClient.addParams("pass", edtPassword.getText().toString());
            loginClient.addParams("device_type", "android");
            loginClient.addParams("push_token", FirebaseInstanceId.getInstance().getToken());
            // Parameters must be added before makeRequest, since the request is built from them.
            loginClient.makeRequest();

            GlobalUtils.hideKeyboard(getApplicationContext(), edtUsername.getWindowToken());
        }
    }

    /**
     * A field initialiser with the activity as context, so it exists before onCreate and is reused
     * for every attempt.
     */
    private LoginClient loginClient = new LoginClient(this) {
        @Override
        public void onStarted()
        {
            // Child 1 shows during the request; onError and onSuccess both switch back to child 0.
            if (viewAnimator != null)
                viewAnimator.setDisplayedChild(1);
        }

        @Override
        public void onError(VolleyError error)
        {
            if (viewAnimator != null)
                viewAnimator.setDisplayedChild(0);

            if (error != null)
                ToastAlert.makeVolleyMessage(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String message)
        {
            if (viewAnimator != null)
                viewAnimator.setDisplayedChild(0);

            if (message != null)
                ToastAlert.makeErrorText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            // Success is read from the shared UserSession, not the message, so the toast above
            // shows on either outcome. finish() keeps back from the dashboard from returning here.
            if (UserSession.get().hasSession())
            {
                Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        if (loginClient != null)
            loginClient.cancel();

        super.onBackPressed();
    }

    /**
     * Hides its error label by setting alpha to 0 on any edit. Unlike changing visibility, alpha
     * keeps the label's space in the layout, so fields do not shift.
     */
    private class ErrorWatcher implements TextWatcher
    {
        private TextView errorView;

        public ErrorWatcher(TextView errorView)
        {
            this.errorView = errorView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            errorView.setAlpha(0);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    }
}
