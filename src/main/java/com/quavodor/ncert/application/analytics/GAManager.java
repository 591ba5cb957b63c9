/*
 * Sends analytics hits through the application's app tracker: either an event carrying category,
 * action and label, or a screen view. Each call looks the tracker up again from the activity's
 * application.
 */
package com.quavodor.ncert.application.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavodor.ncert.application.QuavodorApplication;

public class GAManager {
    public static void sendTrackingEvent(Activity context, String category, String action, String label) {
        // The activity's application must be a QuavodorApplication, otherwise this cast throws
        // ClassCastException.
        Tracker tracker = ((QuavodorApplication) context.getApplication()).getTracker(QuavodorApplication.TrackerName.APP_TRACKER);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void sendScreenView(Activity context, String screenName) {
        Tracker tracker = ((QuavodorApplication) context.getApplication()).getTracker(QuavodorApplication.TrackerName.APP_TRACKER);
        // The screen name is set on the tracker itself, so it also applies to later hits sent
        // through the same tracker.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
