/*
 * Shows one notification and marks it read. onCreate takes the NotificationData passed under
 * "notificationData". It first writes the read flag through the content resolver, then reads the
 * message for the same _id directly through DBHelper and shows it in tvMessage.
 */
package com.garmelin.pipeline.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.garmelin.pipeline.R;
import com.garmelin.pipeline.database.DBHelper;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.models.NotificationData;

public class ReadNotificationActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_notification);

        setViews();

        NotificationData data = (NotificationData) getIntent().getSerializableExtra("notificationData");
        markAsRead(data);
        setNotificationMessage(data);
    }

    private void setNotificationMessage(NotificationData data)
    {
        // The row is found by the local _id, not by _notification_id. The text shown comes from
        // the database, not from the extra's own message.
        String where = "_id=" + data.id;
        Cursor cursor = DBHelper.getDBInstance(this).getReadableDatabase().query("notifications", ItemsContract.Notifications.PROJECTION_MESSAGE, where, null, null, null, null, null);
        // If no row matches, tvMessage keeps its layout text; the cursor is closed either way.
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            String message = cursor.getString(cursor.getColumnIndex("_message"));

            TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
            tvMessage.setText(message);
        }
        if (cursor != null) cursor.close();
    }

    private void markAsRead(NotificationData data)
    {
        // The in-memory object is updated first, and its flag is the value written to the
        // provider.
        data.setRead(true);

        ContentValues cv = new ContentValues();
        cv.put("_is_read", data.isRead());

        getContentResolver().update(ItemsContract.Notifications.CONTENT_URI, cv, "_id=" + data.id, null);
    }

    private void setViews()
    {
        setupToolbar();
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarReadNotification);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }
}
