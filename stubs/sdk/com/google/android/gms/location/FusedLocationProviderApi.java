/*
 * Stand-in for the Play services fused location provider, which can't be had here: it hands the
 * listener, once and on the main thread, the location Android's LocationManager holds (GPS, else
 * network: a run sets it, e.g. through Robolectric's ShadowLocationManager); none known, no call.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            final Location known = location;
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(known));
        }
    }
}
