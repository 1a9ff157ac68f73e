/*
 * Broadcast receiver whose onReceive does nothing, so any reaction has to come from a subclass
 * overriding it.
 */
package com.garmelin.pipeline.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BookmarksReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
