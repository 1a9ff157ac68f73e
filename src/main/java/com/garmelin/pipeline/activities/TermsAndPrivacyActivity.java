/*
 * Shows the bundled terms and privacy text in a WebView, under a toolbar titled with entry 2 of
 * settings_array.
 */
package com.garmelin.pipeline.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.garmelin.pipeline.R;

public class TermsAndPrivacyActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy);

        findViews();
        setupViews();
    }

    private void findViews()
    {
        initToolbar();
    }

    private void setupViews()
    {
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/terms_and_privacy");
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarTermsAndPrivacy);
        setSupportActionBar(toolbar);

        String[] title = getResources().getStringArray(R.array.settings_array);
        // Entry 2 of settings_array must exist, or the lookup throws.
        getSupportActionBar().setTitle(title[2]);
    }
}
