/*
 * Lists stored notifications and opens one when tapped. onCreate starts a CursorLoader on the
 * notifications content URI. onLoadFinished copies each row of the cursor into a NotificationData
 * and binds the list through a new NotificationAdapter. onItemClick passes the tapped object to
 * ReadNotificationActivity as an intent extra. The ListView is looked up again by id in each
 * callback rather than kept in a field.
 */
package com.garmelin.pipeline.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garmelin.pipeline.R;
import com.garmelin.pipeline.adapters.NotificationAdapter;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.models.NotificationData;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
    NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        findViews();

        // The id tells this loader apart within the manager. The activity itself receives the
        // callbacks.
        getSupportLoaderManager().initLoader(555, null, NotificationsActivity.this);
    }

    private void findViews()
    {
        initToolbar();

        ListView notificationList = (ListView) findViewById(R.id.notificationList);
        notificationList.setOnItemClickListener(this);
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarNotifications);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title is entry 0 of settings_array; TermsAndPrivacyActivity uses entry 2 of the same
        // array.
        String[] title = getResources().getStringArray(R.array.settings_array);

        getSupportActionBar().setTitle(title[0]);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Null projection, selection and sort order request every column of every row in the
        // provider's default order.
        CursorLoader cursorLoader = new CursorLoader(this, ItemsContract.Notifications.CONTENT_URI, null, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        List<NotificationData> notificationDataList = new ArrayList<NotificationData>();
        notificationDataList.clear();
        ListView notificationList = (ListView) findViewById(R.id.notificationList);

        if (data != null)
        {
            // A retained loader hands the same cursor back after a rotation.
            data.moveToPosition(-1);
            while (data.moveToNext())
            {
                // Each column index is looked up by name on every row.
                int id = data.getInt(data.getColumnIndex("_id"));
                int notificationId = data.getInt(data.getColumnIndex("_notification_id"));
                String message = data.getString(data.getColumnIndex("_message"));
                // The read flag is stored as an integer, and only the value 1 counts as read.
                boolean isRead = data.getInt(data.getColumnIndex("_is_read")) == 1;
                long timestamp = data.getLong(data.getColumnIndex("_timestamp"));
                String surveyId = data.getString(data.getColumnIndex("_survey_id"));
                String surveyName = data.getString(data.getColumnIndex("_survey_name"));
                int notificationType = data.getInt(data.getColumnIndex("_notification_type"));

                NotificationData notificationData = new NotificationData(id, notificationId, message, surveyId, surveyName, isRead, timestamp, notificationType);
                notificationDataList.add(notificationData);
            }

            // Each load replaces the adapter with a new one over the copied list. The empty view
            // is attached only when a cursor was delivered.
            adapter = new NotificationAdapter(this, notificationDataList);

            notificationList.setEmptyView(findViewById(R.id.emptyView));
            notificationList.setAdapter(adapter);
        }
    }

    /**
     * Nothing to release here, because the adapter holds copied values, not the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The cast relies on the adapter returning the NotificationData at that position. The
        // extra key must match the one ReadNotificationActivity reads.
        NotificationData data = (NotificationData) parent.getItemAtPosition(position);

        Intent intent = new Intent(this, ReadNotificationActivity.class);
        intent.putExtra("notificationData", data);
        startActivity(intent);
    }
}
