/*
 * Gets a GCM registration token, sends it to the app server and subscribes it to each topic in
 * TOPICS, all on the intent service's worker thread. The server's answer comes back through this
 * same service's OnAPIResponseListener methods. A succeeded response for the token request stores
 * true in SENT_TOKEN_TO_SERVER and broadcasts REGISTRATION_COMPLETE locally. A failed response,
 * server error, parsing error or any exception during registration goes through
 * handleTokenFailure, which stores false and sends the same broadcast. Receivers therefore must
 * read the preference to tell success from failure.
 */
package com.quavodor.ncert.application.gcm.controller;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.quavodor.ncert.application.gcm.model.manager.GcmManager;
import com.quavodor.ncert.application.gcm.model.parser.GcmParser;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.constants.SharedPreferenceConstant;

import java.io.IOException;

import org.json.JSONException;

/**
 * This Service will initiate gcm token generation process
 * and this service has capability to handle multiple call for
 * initiate service
 */
public class NcertGcmRegistrationIntentService extends IntentService implements
        OnAPIResponseListener {

    private static final String TAG = "NcertGcmRegService";
    public static final String SENDER_ID = "32670831119";
    private static final String[] TOPICS = {"global"};

    public NcertGcmRegistrationIntentService() {
        // IntentService uses this name for its worker thread. Intents are queued and handled one
        // at a time.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which onHandleIntent allows because it runs off the
            // main thread.
            String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Reg Token received");
            // An exception from either step, including the IOException from subscribeTopics, lands
            // in the catch below and records a failure.
            sendRegistrationToServer(token);
            // Subscribe to topic channels
            subscribeTopics(token);
            
        } catch (Exception e) {
            MLog.d(TAG, "NcertGcmRegService onHandleIntent" + e );
            handleTokenFailure();
        }
    }


    /**
     * Sends the registration token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    	MLog.d(TAG, "NcertGcmRegService sending token");
        GcmManager gcmManager = new GcmManager(new GcmParser(), this);
        gcmManager.sendGcmTokenToServer(RequestTagConstant.SEND_GCM_ACCESS_TOKEN, token, this);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Each topic name is prefixed to form a path, for example "global" becomes
            // "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }


    @Override
    public void onAPIResponse(AppData data, String requestTag) {
    	MLog.d(TAG, "NcertGcmRegService onAPIResponse" + data );
        if (data != null && data.isSucceeded()) {
            // A succeeded response under any other request tag changes no preference and sends no
            // broadcast.
            if (requestTag.equals(RequestTagConstant.SEND_GCM_ACCESS_TOKEN)) {
                // Remember that the token has reached the server.
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(this);
                sharedPreferences.edit().putBoolean(SharedPreferenceConstant.SENT_TOKEN_TO_SERVER, true).apply();
                Intent registrationComplete = new Intent(SharedPreferenceConstant.REGISTRATION_COMPLETE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            }
        } else {
            handleTokenFailure();
        }
    }

    /**
     * This function will handle token failure.
     */
    private void handleTokenFailure() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        Log.d(TAG, "Failed to complete token refresh");
        // The false value is saved asynchronously by apply(), and the broadcast goes out right
        // after.
        sharedPreferences.edit().putBoolean(SharedPreferenceConstant.SENT_TOKEN_TO_SERVER, false).apply();
        // Notify listeners that registration has finished.
        Intent registrationComplete = new Intent(SharedPreferenceConstant.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
    	MLog.d(TAG, "NcertGcmRegService onInternalServerError" + errorMsg );
        // Server errors and parsing errors count as failures just like a failed response.
        handleTokenFailure();
    }

    @Override
    public void onAPIParsingException(JSONException ex, String requestTag) {
    	MLog.d(TAG, "NcertGcmRegService onAPIParsingException" + ex );
        handleTokenFailure();
    }
}
