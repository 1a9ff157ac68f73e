/*
 * Registers a new account. The sign-up button runs signUp(), which checks full name, company name,
 * email and username in that order. It flags only the first invalid field with its error label,
 * and otherwise posts all four values through the shared SignUpClient. The client's callbacks show
 * ViewAnimator child 1 during the request, return to child 0 afterwards, and show the server's
 * message as a toast. A message containing "Successfully" also closes the screen through
 * onBackPressed, which cancels the client first.
 */
package com.garmelin.pipeline.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.helpers.SignUpClient;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.utils.ToastAlert;

import org.apache.commons.lang3.StringUtils;

public class SignUpActivity extends BaseActivity implements View.OnClickListener
{
    private ViewAnimator viewAnimator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Both setup steps need the layout that setContentView has just inflated.
        setupToolbar();
        setUpView();
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarSignUp);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    private void setUpView()
    {
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
        findViewById(R.id.btnSignUp).setOnClickListener(this);

        TextView pipeline_title = (TextView) findViewById(R.id.pipeline_title);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Raleway-SemiBold_0.ttf");

        pipeline_title.setTypeface(custom_font);
    }

    @Override
    public void onClick(View view)
    {
        // Only btnSignUp is registered here, so the default branch does nothing.
        switch (view.getId())
        {
            case R.id.btnSignUp:
                signUp();
                break;
            default:
                break;
        }
    }

    private void signUp()
    {
        EditText edtFullName = (EditText) findViewById(R.id.edtName);
        EditText edtCompanyName = (EditText) findViewById(R.id.edtCompanyName);
        EditText edtEmail = (EditText) findViewById(R.id.edtEmail);
        EditText edtUsername = (EditText) findViewById(R.id.edtUsername);

        TextView tvErrorFullName = (TextView) findViewById(R.id.tvErrorName);
        TextView tvErrorCompanyName = (TextView) findViewById(R.id.tvErrorCompanyName);
        TextView tvErrorEmail = (TextView) findViewById(R.id.tvErrorEmail);
        TextView tvErrorUsername = (TextView) findViewById(R.id.tvErrorUsername);

        // After trimming, the full name must contain letters and spaces only, so "Ann Lee" passes
        // while "Ann2" fails.
        if (edtFullName.getText().toString().trim().length() == 0 || !StringUtils.isAlphaSpace(edtFullName.getText().toString().trim()))
        {
            tvErrorFullName.setAlpha(1);
            edtFullName.addTextChangedListener(new ErrorWatcher(tvErrorFullName));
        }
        else if (edtCompanyName.getText().toString().trim().length() == 0)
        {
            tvErrorCompanyName.setAlpha(1);
            edtCompanyName.addTextChangedListener(new ErrorWatcher(tvErrorCompanyName));
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches())
        {
            tvErrorEmail.setAlpha(1);
            edtEmail.addTextChangedListener(new ErrorWatcher(tvErrorEmail));
        }
        else if (edtUsername.getText().toString().trim().length() == 0)
        {
            tvErrorUsername.setAlpha(1);
            edtUsername.addTextChangedListener(new ErrorWatcher(tvErrorUsername));
        }
        else
        {
            // Reached only when all four checks pass. Values go out as typed, so "Ann Lee " is
            // sent with its trailing space.
            signUpClient.addParams("full_name", edtFullName.getText().toString());
            signUpClient.addParams("company_name", edtCompanyName.getText().toString());
            signUpClient.addParams("email", edtEmail.getText().toString());
            signUpClient.addParams("username", edtUsername.getText().toString());
            signUpClient.makeRequest();

            GlobalUtils.hideKeyboard(getApplicationContext(), edtUsername.getWindowToken());
        }
    }

    /**
     * A field initialiser with the activity as context, so it exists before onCreate and serves
     * every attempt.
     */
    private SignUpClient signUpClient = new SignUpClient(this)
    {
        @Override
        public void onStarted()
        {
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
            {
                // The match is case-sensitive, so "successfully" keeps the user on this screen.
                // The toast below uses the application context, so it shows even after the screen
                // closes.
                if (message.contains("Successfully"))
                    onBackPressed();

                ToastAlert.makeErrorText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        // Also runs on the success path above, which leaves through this method.
        if (signUpClient != null)
            signUpClient.cancel();

        super.onBackPressed();
    }

    /**
     * Hides its error label by setting alpha to 0 once the field is edited, so the label's space
     * in the layout stays reserved.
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
