/*
 * Lets a signed-in user change their password through a form checked on the device before anything
 * is sent. submit checks the fields in order and shows the first error it finds. An ErrorWatcher
 * then hides that error once the user edits the field. When all checks pass, the anonymous
 * ChangePasswordClient is given the session token and the three password fields, and its callbacks
 * flip viewAnimator between the form and a busy state. The screen closes only when the server's
 * reply text does not contain "invalid".
 */
package com.garmelin.pipeline.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.helpers.ChangePasswordClient;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.utils.ToastAlert;

/**
 * Activity class to allow the user to change their password
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned in findViews. The client callbacks switch it between child 0 (shown while idle) and
     * child 1 (shown while a request runs), and check it for null first.
     */
    private ViewAnimator viewAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findViews();
    }

    private void findViews() {
        initToolbar();
        viewAnimator = (ViewAnimator)findViewById(R.id.animator);
        findViewById(R.id.btnSubmit).setOnClickListener(this);

        TextView pipeline_title = (TextView) findViewById(R.id.pipeline_title);
        // The custom font is loaded from the app's assets and applied only to the title view.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Raleway-SemiBold_0.ttf");
        pipeline_title.setTypeface(custom_font);
    }

    /**
     * Method to initialize the toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarChangePassword);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Change password API client
     */
    private ChangePasswordClient changePasswordClient = new ChangePasswordClient(this) {
        // Called when the request begins; it swaps the form for child 1 so the user cannot submit
        // twice from the visible form.
        @Override
        public void onStarted() {
            if (viewAnimator != null) viewAnimator.setDisplayedChild(1);
        }

        @Override
        public void onError(VolleyError error) {
            // On failure the form comes back, and a toast built from the VolleyError is shown only
            // if an error object was given.
            if (viewAnimator != null) viewAnimator.setDisplayedChild(0);
            if (error != null) ToastAlert.makeVolleyMessage(ChangePasswordActivity.this.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String message) {
            if (viewAnimator != null) viewAnimator.setDisplayedChild(0);
            // Server replies are shown the same way whether the change worked or was rejected; the
            // text decides what happens next.
            ToastAlert.makeErrorText(ChangePasswordActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            // A reply such as "old password invalid" keeps the screen open for another try. Any
            // reply without "invalid" counts as success and goes back.
            if (!message.contains("invalid")) ChangePasswordActivity.this.onBackPressed();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
        }
    }

    /**
     * Method to submit the credentials to the server
     */
    private void submit() {
        // Find Password Views
        EditText edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
        EditText edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
        EditText edtConfirm = (EditText) findViewById(R.id.edtConfirm);

        // Find Error Views
        TextView tvErrorOldPassword = (TextView) findViewById(R.id.tvErrorOldPassword);
        TextView tvErrorNewPassword = (TextView) findViewById(R.id.tvErrorNewPassword);
        TextView tvErrorConfirm = (TextView) findViewById(R.id.tvErrorConfirm);
        TextView tvErrorMismatch = (TextView) findViewById(R.id.tvErrorMismatch);

        // Validate Old Password
        if (edtOldPassword.getText().toString().trim().length() == 0) {
            // The checks form an else-if chain, so only the first failing field shows an error.
            // Emptiness uses trimmed text, so "   " counts as empty, but the match check below
            // compares untrimmed text.
            tvErrorOldPassword.setAlpha(1.0f);
            edtOldPassword.addTextChangedListener(new ErrorWatcher(tvErrorOldPassword));
        } else if (edtNewPassword.getText().toString().trim().length() == 0) {
            tvErrorNewPassword.setAlpha(1.0f);
            edtNewPassword.addTextChangedListener(new ErrorWatcher(tvErrorNewPassword));
        } else if (edtConfirm.getText().toString().trim().length() == 0) {
            tvErrorConfirm.setAlpha(1.0f);
            edtConfirm.addTextChangedListener(new ErrorWatcher(tvErrorConfirm));
        } else if (!edtConfirm.getText().toString().equals(edtNewPassword.getText().toString())) {
            // The mismatch watcher sits on the confirm field, so only edits to that field hide the
            // mismatch error.
            tvErrorMismatch.setAlpha(1.0f);
            edtConfirm.addTextChangedListener(new ErrorWatcher(tvErrorMismatch));
        } else {
            // Parameters are added just before makeRequest, with the token taken from the current
            // UserSession profile.
            changePasswordClient.addParams("auth_token", UserSession.get().getProfile().token);
            changePasswordClient.addParams("old_password", edtOldPassword.getText().toString());
            changePasswordClient.addParams("new_password", edtNewPassword.getText().toString());
            changePasswordClient.addParams("retype_password", edtConfirm.getText().toString());
            changePasswordClient.makeRequest();
            // The keyboard is hidden after the request is queued, using the confirm field's window
            // token.
            GlobalUtils.hideKeyboard(getApplicationContext(), edtConfirm.getWindowToken());
        }

    }

    /**
     * Class to assist in the state of the views on text changed
     */
    private class ErrorWatcher implements TextWatcher {

        /**
         * The error label this watcher hides. Errors are shown by setting alpha to 1 and hidden by
         * setting it to 0, so the label keeps its place in the layout.
         */
        private TextView errorView;

        public ErrorWatcher(TextView errorView) { this.errorView = errorView; }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Any change to the watched field, including deleting text, hides the error until the
            // next submit checks again.
            errorView.setAlpha(0.0f);
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    }
}
