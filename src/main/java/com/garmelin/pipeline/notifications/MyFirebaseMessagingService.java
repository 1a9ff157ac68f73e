/*
 * Turns incoming push data messages into a system notification and a stored notification record.
 * onMessageReceived reads the message text and the numeric type from the data payload. Only for
 * type 1 with an active user session does it call showGeneralNotification and then insert a row
 * through the content resolver at the Notifications content URI. showGeneralNotification builds a
 * high-priority notification whose tap opens NotificationsActivity with its parent stack, and
 * posts it under an id from the shared static counter.
 */
package com.garmelin.pipeline.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.garmelin.pipeline.R;
import com.garmelin.pipeline.activities.LoginActivity;
import com.garmelin.pipeline.activities.NotificationsActivity;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.models.UserSession;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    /**
     * Shared by every instance of the service. incrementAndGet makes the first id 1, then 2, and
     * so on within the process, so each posted notification gets its own id and does not replace
     * an earlier one.
     */
    private static AtomicInteger notification_id;

    static {
        notification_id = new AtomicInteger();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");
        String typStr = data.get("type");
        // A missing type counts as 1, the only type acted on; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        typStr = typStr == null ? "1" : typStr;
        int notificationType = Integer.valueOf(typStr);
        // The row id is a fresh random UUID per message, so the same message received twice is
        // stored as two rows.
        String id = UUID.randomUUID().toString();
        boolean isLoggedIn = UserSession.get().hasSession();
        // Messages of any other type, or received with no session, are dropped: nothing is shown
        // or stored.
        if (isLoggedIn && notificationType == 1) {
            showGeneralNotification(isLoggedIn, message);
            ContentValues cv = new ContentValues();
            cv.put("_notification_id", id);
            cv.put("_message", message);
            cv.put("_notification_type", notificationType);
            cv.put("_timestamp", System.currentTimeMillis());
            getContentResolver().insert(ItemsContract.Notifications.CONTENT_URI, cv);
        }
    }

    private void showGeneralNotification(boolean isLoggedIn, String title) {
        // construct the notification
        Intent intent;
        if (isLoggedIn) {
            intent = new Intent(this, NotificationsActivity.class);
        } else {
            // With no session, every notification this app has posted is removed first and the tap
            // target becomes the login screen.
            NotificationManagerCompat.from(getApplicationContext()).cancelAll();
            intent = new Intent(this, LoginActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose intent is overwritten by the latest call.
        PendingIntent pendingIntent = TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        android.support.v7.app.NotificationCompat.Builder b = new android.support.v7.app.NotificationCompat.Builder(this);
        b.setCategory(Notification.CATEGORY_MESSAGE);
        b.setContentTitle(getString(R.string.app_name));
        // The message text fills the ticker, the collapsed text and the expanded big text, while
        // the title is always the app name.
        b.setTicker(title);
        b.setContentText(title);
        bigTextStyle.bigText(title);
        b.setStyle(bigTextStyle);
        b.setColor(ContextCompat.getColor(getApplicationContext(), R.color.button_solid));
        b.setSmallIcon(R.mipmap.ic_app);
        b.setDefaults(Notification.DEFAULT_ALL);
        b.setWhen(System.currentTimeMillis());
        b.setAutoCancel(true);
        b.setContentIntent(pendingIntent);
        b.setPriority(Notification.PRIORITY_HIGH).build();
        // construct notification manager instance
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // issue the notification
        notificationManager.notify(notification_id.incrementAndGet(), b.build());
    }
}
