/*
 * Stand-in for the InstanceID token listener of Play services, which can't be had here: a plain
 * service; a run signals a token refresh by calling onTokenRefresh() itself.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
