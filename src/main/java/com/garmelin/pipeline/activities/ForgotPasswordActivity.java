/*
 * Asks the server to recover a password for the entered address. recover checks the field, and
 * ForgotPasswordClient sends it. The client's callbacks switch the ViewAnimator between the form
 * (child 0) and child 1 while the request runs, and show the server's message as a toast. A blank
 * field shows an error label that ErrorWatcher hides on the next edit.
 */
package com.garmelin.pipeline.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.garmelin.pipeline.helpers.ForgotPasswordClient;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.utils.ToastAlert;

public class ForgotPasswordActivity extends BaseActivity implements
                                            View.OnClickListener {

    private ViewAnimator viewAnimator;

    /**
     * These callbacks run only after makeRequest is called in recover. Each callback null-checks
     * viewAnimator, because that field is assigned only in setUpView.
     */
    private ForgotPasswordClient forgotPasswordClient = new ForgotPasswordClient(this) {
        @Override
        public void onStarted() {
            if (viewAnimator != null) {
                viewAnimator.setDisplayedChild(1);
            }
        }

        @Override
        public void onError(VolleyError error) {
            if (viewAnimator != null) {
                viewAnimator.setDisplayedChild(0);
            }
            if (error != null)
                ToastAlert.makeVolleyMessage(getApplicationContext(),error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String message) {
            if (viewAnimator != null) {
                viewAnimator.setDisplayedChild(0);
            }
            ToastAlert.makeErrorText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();

            // The server message decides the outcome. If it contains "invalid" or "Invalid", the
            // form stays for another try; otherwise the screen closes through onBackPressed. The
            // test is case-sensitive, so "INVALID" would still close the screen.
            if (!message.contains("invalid") && !message.contains("Invalid")) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        setUpToolbar();
        setUpView();
    }

    private void setUpView() {
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
        findViewById(R.id.btnRecoverPassword).setOnClickListener(this);

        TextView pipeline_title = (TextView) findViewById(R.id.pipeline_title);
        // The font file is read from assets on each creation, and a missing file makes
        // createFromAsset throw.
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/Raleway-SemiBold_0.ttf");
        pipeline_title.setTypeface(custom_font);
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarForgotPassword);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRecoverPassword:
                recover();
                break;
        }
    }

    private void recover() {
        EditText edtUsername = (EditText) findViewById(R.id.edtUsername);
        TextView tvErrorUsername = (TextView) findViewById(R.id.tvErrorUsername);

        // Blank or whitespace-only input makes the error label opaque and attaches a watcher that
        // hides it again. Otherwise the entered text is sent as the user_mail parameter and the
        // keyboard is hidden.
        if (edtUsername.getText().toString().trim().length() == 0) {
            tvErrorUsername.setAlpha(1);
            edtUsername.addTextChangedListener(new ErrorWatcher(tvErrorUsername));
        } else {
            forgotPasswordClient.addParams("user_mail", edtUsername.getText().toString());
            forgotPasswordClient.makeRequest();
            GlobalUtils.hideKeyboard(getApplicationContext(), edtUsername.getWindowToken());
        }
    }

    /**
     * Hides its error label on any text change by setting alpha to 0, so the label keeps its space
     * in the layout.
     */
    private class ErrorWatcher implements TextWatcher {
        TextView errorView;

        public ErrorWatcher(TextView textView) {
            errorView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            errorView.setAlpha(0);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
