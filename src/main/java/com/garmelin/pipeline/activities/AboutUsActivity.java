package com.garmelin.pipeline.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.garmelin.pipeline.R;

/**
 * Activity class to handle the 'About Us' part of the app
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setupViews();
    }

    /**
     * Method to initialize the layout views
     */
    private void setupViews() {
        initToolbar();
        ((WebView)findViewById(R.id.webView)).loadUrl("file:///android_asset/about_us");
    }

    /**
     * Method to initialize the toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarAboutUs);
        setSupportActionBar(toolbar);
        // This only works after setSupportActionBar has run on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String[] title = getResources().getStringArray(R.array.settings_array);
        // The title is the fourth entry of settings_array, so that array must keep at least four
        // items in this order.
        getSupportActionBar().setTitle(title[3]);
    }
}
