/*
 * Stand-in for the GCM message listener of Play services, which can't be had here: a plain
 * service; a run delivers a message by calling onMessageReceived(from, data) itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
