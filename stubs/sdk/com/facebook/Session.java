/*
 * Stand-in for the Facebook SDK 3.x login session, which can't be had here: Facebook login is a
 * sign-in service. The stand-in knows this device's Facebook account only when a run or test
 * gives it one: Session.setDeviceAccount(id, name, email, pictureUrl). Opening a session or asking
 * for more permissions goes to a login screen that answers at once, through the asking activity's
 * onActivityResult (request code 0xface), as the real one's result does: with an account it grants
 * what was asked (and "public_profile"); with none the login is cancelled and the session ends
 * CLOSED_LOGIN_FAILED. The access token is "fb-" + the account id, which the replacement server
 * maps back to the account. Callbacks hear each state change on the main thread, after the call.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static Session activeSession;
    static String accountId;
    static String accountName;
    static String accountEmail;
    static String accountPictureUrl;

    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> pendingPermissions;

    Session(Context context) {
        applicationId = readApplicationId(context);
    }

    /** Gives this device a Facebook account; an id of null takes it away. */
    public static void setDeviceAccount(String id, String name, String email, String pictureUrl) {
        accountId = id;
        accountName = name;
        accountEmail = email;
        accountPictureUrl = pictureUrl;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        setState(SessionState.OPENING, null);
        authorize(request.activity, request.permissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        authorize(request.activity, request.permissions);
    }

    /** Takes the login screen's answer; other results are not the session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || pendingPermissions == null) {
            return false;
        }
        List<String> asked = pendingPermissions;
        pendingPermissions = null;
        if (resultCode == Activity.RESULT_OK && accountId != null) {
            accessToken = "fb-" + accountId;
            if (!permissions.contains("public_profile")) {
                permissions.add("public_profile");
            }
            for (String permission : asked) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            setState(state == SessionState.OPENING ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
        } else if (state == SessionState.OPENING) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt cancelled."));
        } else {
            setState(state, new Exception("Permission request cancelled."));
        }
        return true;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        if (!state.isClosed()) {
            setState(SessionState.CLOSED, null);
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The app's Facebook id from the manifest's meta-data "com.facebook.sdk.ApplicationId", if any. */
    public String getApplicationId() {
        return applicationId;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /** The login screen: it answers the activity at once, granting when the device has an account. */
    private void authorize(final Activity activity, List<String> asked) {
        pendingPermissions = asked;
        new Handler(Looper.getMainLooper()).post(() -> {
            int resultCode = accountId != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                        int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, DEFAULT_AUTHORIZE_ACTIVITY_CODE, resultCode, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                callback.call(this, newState, exception);
            }
        });
    }

    private static String readApplicationId(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        final Activity activity;
        List<String> permissions = Collections.emptyList();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }
    }
}
