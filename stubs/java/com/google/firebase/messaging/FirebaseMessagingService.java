/*
 * Stand-in for the Firebase messaging client, which is served only in AndroidX-era versions that
 * need Google's servers and a configured FirebaseApp. It lets the app run without them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the service that the host hands each push to; by default a push is ignored.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
