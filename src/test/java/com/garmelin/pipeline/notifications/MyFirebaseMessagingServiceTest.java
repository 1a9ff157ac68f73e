/*
 * Sends push payloads into MyFirebaseMessagingService the way the messaging host would, then reads
 * the shadowed NotificationManager and the notifications table. A push counts only when a session
 * exists and its type is 1 or absent. When it counts, it posts a notification carrying the message
 * as its text, whose tap opens NotificationsActivity, and stores an unread row.
 */
package com.garmelin.pipeline.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.activities.NotificationsActivity;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.models.User;
import com.garmelin.pipeline.models.UserSession;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTestSupport {

    /**
     * Delivers a push to the service as the host does.
     */
    public static void push(String type, String message) {
        // The message is always put in; the type only when given, so a null type tests the missing
        // key.
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        if (type != null) {
            data.put("type", type);
        }
        // A new service is created for each push and its handler is called directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static int posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts every notification posted so far, read through the shadow.
        return shadowOf(manager).getAllNotifications().size();
    }

    private static int storedRows() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ItemsContract.Notifications.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aPushWhileSignedInIsPostedAndStored() {
        UserSession.get().createSession(new User("1", "demo", "d@x.example", "t"));

        push("1", "New articles in World");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New articles in World", shadowOf(notification).getContentText());
        // The first intent saved in the notification's pending intent; its component names the
        // activity a tap opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(NotificationsActivity.class.getName(), tap.getComponent().getClassName());
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ItemsContract.Notifications.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        assertEquals("New articles in World", c.getString(c.getColumnIndex("_message")));
        // The stored row starts unread.
        assertEquals(0, c.getInt(c.getColumnIndex("_is_read")));
        c.close();
    }

    @Test
    public void onlyTypeOneWithASessionCounts() {
        // With no session nothing is posted.
        push("1", "no session yet");
        assertEquals(0, posted());

        UserSession.get().createSession(new User("1", "demo", "d@x.example", "t"));
        // Type 2 with a session is neither posted nor stored.
        push("2", "a survey");
        assertEquals(0, posted());
        assertEquals(0, storedRows());

        // A missing type is treated as 1, so both counts reach 1.
        push(null, "no type is type 1");
        assertEquals(1, posted());
        assertEquals(1, storedRows());
    }
}
