/*
 * Stand-in for the Firebase messaging client, which is served only in AndroidX-era versions that
 * need Google's servers and a configured FirebaseApp. It lets the app run without them.
 */
package com.google.firebase.messaging;

import java.util.Map;

/**
 * One push as the host delivers it: its data map.
 */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
