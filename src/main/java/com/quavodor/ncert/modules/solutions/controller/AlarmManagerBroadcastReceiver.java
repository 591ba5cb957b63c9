package com.quavodor.ncert.modules.solutions.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavodor.ncert.application.model.listener.OnLocationPostListener;
import com.quavodor.ncert.application.model.manager.InternalTrackingManager;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;

/**
 * Fired once a day by the alarm SharedPrefUtils.settingALarm sets. It posts the location that
 * SchoolListActivity kept in the location_reminder prefs while offline or logged out, and clears
 * it once the server takes it.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver implements OnLocationPostListener {

    @Override
    public void onReceive(Context context, Intent intent) {
        String latitude = SharedPrefUtils.getLatitude();
        String longitude = SharedPrefUtils.getLongitude();
        int userId = SharedPrefUtils.getLoggedInUser();
        // The location is posted for a logged-in user only; otherwise it stays kept for a later day.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && userId != -1
                && Utils.isInternetConnected(context)) {
            InternalTrackingManager trackingManager = new InternalTrackingManager();
            trackingManager.setOnLocationPostListener(this);
            trackingManager.sendLocationUpdates("request_tag_location", latitude, longitude, userId);
        }
    }

    @Override
    public void onLocationPostSuccess() {
        SharedPrefUtils.putLatitudeLongitude("", "");
    }

    @Override
    public void onLocationPostFailed() {
    }
}
