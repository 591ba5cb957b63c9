/*
 * Stand-in for the Facebook SDK 3.x activity helper, which can't be had here: it makes the active
 * session when there is none, keeps the activity's callback on it while the activity is resumed
 * and hands the activity's results to it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(callback);
        }
    }

    /**
     * A real login screen covers the activity, whose onResume adds the callback again when the
     * answer comes back; the stand-in's login screen covers nothing, so that is done here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(callback);
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }

    public void onDestroy() {
    }
}
