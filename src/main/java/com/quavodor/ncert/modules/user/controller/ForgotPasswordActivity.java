/*
 * Collects an email address and sends a forgot-password request through UserManager, showing the
 * server's reply as a toast. onCreate registers a local broadcast receiver and onDestroy
 * unregisters it, so the screen closes when another screen broadcasts the close-screens action, as
 * LoginFragment.finishPreviousActivities does. The screen can also be closed by the cancel button
 * or the toolbar back arrow. Request results come back through the OnAPIResponseListener
 * callbacks, tagged FORGOT_PASSWORD.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;

import org.json.JSONException;

public class ForgotPasswordActivity extends BaseActivity implements OnAPIResponseListener {
    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();
    /**
     * Set in registerReceivers and set back to null in unregisterReceivers, so the receiver is
     * unregistered at most once.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgotpassword);
        registerReceivers();
        setupToolbar();
        // Declared final so the OK button's click listener can read it.
        final EditText emailText = (EditText) findViewById(R.id.dialog_forget_password_email_edittext);
        TextView cancelButton = (TextView) findViewById(R.id.dialog_forget_password_cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView okButton = (TextView) findViewById(R.id.dialog_forget_password_okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the length check, so input of only spaces counts as
                // empty and shows the toast without sending a request.
                if (emailText.getText() == null || emailText.getText().toString().trim().length() <= 0) {
                    Toast.makeText(ForgotPasswordActivity.this,
                            "Please enter email id.", Toast.LENGTH_LONG).show();
                } else {
                    new UserManager(new UserApiParser(), ForgotPasswordActivity.this).forgotPassword(
                            RequestTagConstant.FORGOT_PASSWORD,
                            emailText.getText().toString().trim());
                }
            }
        });
        sendScreenView("forgot_password");
        trackUserActivity();
    }

    private void trackUserActivity() {
        new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback()).trackUserActivity("Forget Passward Screen", null, null);
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this action finishes the screen, and it is the same string LoginFragment
                // broadcasts after a login that changes grade.
                if (intent.getAction().equals("com.meritnaton.ACTION_CLOSE_SCREENS"))
                    finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    private void unregisterReceivers() {
        // The null check makes a repeated call do nothing instead of unregistering twice.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setTitle("Forgot Password");
        toolbar.setTitleTextColor(Color.WHITE);
    }

    /**
     * A null result is ignored. A failure goes to BaseActivity's handleCommonErrors, and a success
     * shows the payload's toString as a toast, but only for the FORGOT_PASSWORD tag.
     */
    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        if (data != null) {
            if (data.isSucceeded()) {
                if (requestTag.equals(RequestTagConstant.FORGOT_PASSWORD)) {
                    Toast.makeText(this, data.getData().toString(), Toast.LENGTH_LONG).show();
                }
            } else {
                handleCommonErrors(data);
            }
        }
    }

    @Override
    public void onInternalServerError(String msg, String requestTag) {
        // The server's message is shown to the user as it is.
        showLongToast(msg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        // The exception's own text is not shown; a fixed apology is shown instead.
        showLongToast("Sorry! Something went wrong. Please try again later.");
    }

}
