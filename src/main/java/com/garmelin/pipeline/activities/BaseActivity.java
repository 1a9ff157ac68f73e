package com.garmelin.pipeline.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens, with shortcuts for starting another screen.
 */
public class BaseActivity extends AppCompatActivity
{
    public void startActivity(Class<?> activity)
    {
        startActivity(new Intent(this, activity));
    }

    /**
     * Starts the screen as the only one in a new task, so back leaves the app from there.
     */
    public void startActivityClearAll(Class<?> activity)
    {
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
