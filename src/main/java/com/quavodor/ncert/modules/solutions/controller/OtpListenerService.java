package com.quavodor.ncert.modules.solutions.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.modules.solutions.model.manager.OTPManager;
import com.quavodor.ncert.modules.solutions.model.parser.OTPParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * Asks the server to send an OTP to a mobile number and keeps the OTP the answer carries in the
 * "OtpFile" bean, where application Utils.getSavedOTP reads it. Stops after each answer.
 */
public class OtpListenerService extends Service implements OnAPIResponseListener {
    private static final String EXTRA_MOBILE = "mobile";

    /**
     * mobile carries the ISD code in front, as the verify call later sends it. The send-OTP
     * request names no user, so userId is not passed on.
     */
    public static Intent getOtpServiceIntent(Context context, String mobile, String userId) {
        Intent intent = new Intent(context, OtpListenerService.class);
        intent.putExtra(EXTRA_MOBILE, mobile);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            new OTPManager(new OTPParser(), this).sendOtp("SEND_OTP_SMS_FOR_AUTH",
                    intent.getStringExtra(EXTRA_MOBILE));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (appData != null && appData.isSucceeded()) {
            // A success without data sent the SMS but returned no OTP; nothing is kept then.
            if (appData.getData() != null) {
                try {
                    new OTPManager().saveSerializedBeanObject(this, OTPManager.OTP_FILE_NAME, appData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (appData != null) {
            Toast.makeText(this, appData.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
        stopSelf();
    }

    @Override
    public void onInternalServerError(String exceptionMsg, String requestTag) {
        Toast.makeText(this, exceptionMsg, Toast.LENGTH_LONG).show();
        stopSelf();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
