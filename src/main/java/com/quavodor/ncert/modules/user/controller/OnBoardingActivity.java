/*
 * Runs the app's entry screen and sends the user one of two ways. Before branching it always asks
 * for the app-version status and registers a local receiver that closes this screen. If a saved
 * login exists, it reloads the stored account and profile, fetches rewards data and moves to
 * TextbooksActivity whether that call succeeds or fails. Otherwise it records analytics, handles a
 * push-notification launch and lets the user pick a class through ClassSelectActivity. All API
 * results come back through the three listener callbacks, keyed by the request-tag strings passed
 * when each request was made, so those strings must match exactly.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.gcm.model.data.PushNotificationData;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.constants.SharedPreferenceConstant;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.AdConfig;
import com.quavodor.ncert.modules.solutions.model.manager.NcertSolutionManager;
import com.quavodor.ncert.modules.solutions.model.parser.NcertSoutionParser;
import com.quavodor.ncert.modules.user.model.data.AppVersionStatusData;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;

import org.json.JSONException;

public class OnBoardingActivity extends BaseActivity implements OnAPIResponseListener {
    private RelativeLayout classSelect_ll;
    private TextView classtext;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set only in the logged-in branch of onCreate; the REWARDS_AND_BADGES success case
     * dereferences it, so that response is expected only after the rewards call has been issued
     * from onCreate.
     */
    private UserManager autoLoginManager = null;
    private static final String TAG = "OnBoardingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // Issued before the login check, so the version or advertisement pager can open for
        // logged-in and logged-out users alike.
        getVersionUpgradeData();
        registerReceivers();
        initializeUi();
        setListener();
        
        // Auto-login needs both the stored user flag to differ from the not-logged-in constant and
        // isLoggedIn() to return exactly 1; if either fails, the logged-out flow runs.
        if(SharedPrefUtils.getLoggedInUser() != SharedPreferenceConstant.USER_NOT_LOGGED_IN_FLAG && new UserManager().isLoggedIn() == 1){
            UserManager loginManager = new UserManager();
            // Account and profile data are loaded into the application before the next lines read
            // getAccountData().getQuavodorUserID() for the rewards request.
            loginManager.setAccountData();
            loginManager.setProfileData();

            // The dialog is dismissed in each of the three callbacks for the REWARDS_AND_BADGES
            // tag: success, failure response, server error and parsing error.
            showProgressDialog("", null);
            autoLoginManager = new UserManager(new UserApiParser(), this);
            autoLoginManager.doUserRewardsCall("REWARDS_AND_BADGES", QuavodorApplication.getInstance().getAccountData().getQuavodorUserID());
            // Its result is stored on the application in onAPIResponse; no dialog is tied to this
            // request.
            new NcertSolutionManager(new NcertSoutionParser() , this).getADConfig("request_tag_config");
        }else{
           trackUserActivity();  
           // May finish this activity and open textbooks right away, but onCreate still runs the
           // remaining statements below.
           getPushNotificationBundle();
           sendScreenView("onboarding");
           // Waits 2000 ms, then reports the screen as "Splash", adding the stored referrer only
           // when one exists.
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   String referer = SharedPrefUtils.getReferrerString(OnBoardingActivity.this);
                   if(referer != null){
                       sendInternalTracking(Utils.getTrackingDataInstance().setScreenName("Splash").setReferer(referer));
                   }else{
                       sendInternalTracking(Utils.getTrackingDataInstance().setScreenName("Splash"));
                   }
               }
           }, 2000);
           AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
           AppsFlyerLib.sendTracking(this);
        }
        
    }

    private void getVersionUpgradeData() {
        // The result arrives with tag TAG_APP_VERSION_UPDATE and, on success, is passed to
        // handleAdStatus.
        new UserManager(new UserApiParser(),this).getVersionUpgradeData("TAG_APP_VERSION_UPDATE");

    }

    private void trackUserActivity(){
        new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback()).trackUserActivity("Onboarding Screen", null, null);

    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        intentFilter.addAction("com.meritnaton.ACTION_DIFFERENT_BARRD");
        intentFilter.addAction("com.meritnaton.ACTION_BOARD_REFRESH");

        // All three actions have the same effect: the screen logs and finishes. They differ only
        // in the action name that triggers them.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.meritnaton.ACTION_CLOSE_SCREENS")) {
                    MLog.e(TAG, "closed");
                    finish();
                } else if (intent.getAction().equals("com.meritnaton.ACTION_DIFFERENT_BARRD")) {
                    MLog.e(TAG, "closed");
                    finish();
                } else if (intent.getAction().equals("com.meritnaton.ACTION_BOARD_REFRESH")) {
                    MLog.e(TAG, "closed");
                    finish();
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it; it is released in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        if (broadcastReceiver != null) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            // Clearing the field makes a second call do nothing instead of unregistering twice.
            broadcastReceiver = null;
        }
    }

    private void initializeUi() {
        classSelect_ll = (RelativeLayout)findViewById(R.id.classselect_ll);
        classtext = (TextView)findViewById(R.id.tv_class);
    }

    private void setListener() {
        classSelect_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks for.
                openActivityForResult(ClassSelectActivity.class, null, 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 with a non-null intent is treated as a chosen grade; any other
        // result, such as backing out, leaves this screen unchanged.
        if(requestCode == 1 && resultCode == 2 && data != null){
            Grade grade = (Grade)data.getSerializableExtra("grade");
            classtext.setText(grade.getName());

            Bundle bundle = new Bundle();
            bundle.putSerializable("grade", grade);
            // The chosen grade is kept on the application so later screens can use it without a
            // logged-in account.
            QuavodorApplication.getInstance().setLoggedoutGrade(grade);
            openActivity(TextbooksActivity.class, bundle);


        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if(appData != null){
            if(appData.isSucceeded()){
                // Unknown tags match no case and are silently ignored.
                switch(requestTag){
                case "REWARDS_AND_BADGES":
                    hideProgressDialog();
                    UserProfileData userProfileData = (UserProfileData) appData;
                    // The returned profile is saved first, then the account and profile data are
                    // reloaded into the application so TextbooksActivity sees the new values.
                    autoLoginManager.saveDataOrUpdateProfileData(userProfileData);
                    autoLoginManager.setAccountData();
                    autoLoginManager.setProfileData();
                    openActivity(TextbooksActivity.class, null);
                    finish();
                    break;
                case "request_tag_config":
                    if (appData != null && appData.isSucceeded()) {
                        AdConfig adConfig = (AdConfig) appData.getData();
                        QuavodorApplication.getInstance().setAdconfig(adConfig);
                    }
                    break;
                case "TAG_APP_VERSION_UPDATE":
                    // The cast expects the version request to return an AppVersionStatusData.
                    handleAdStatus((AppVersionStatusData)appData);
                    break;

                }
            }else{

                // A failed rewards call still lets the logged-in user continue to textbooks;
                // failures for other tags go to the shared error handling.
                if(requestTag.equals("REWARDS_AND_BADGES")){
                    hideProgressDialog();
                    openActivity(TextbooksActivity.class, null);
                    finish();
                }else{
                    handleCommonErrors(appData);
                }
            }
        }
    }

    private void handleAdStatus(AppVersionStatusData appData) {
        String status = appData.getStatus();
        MLog.d("status", status);
        MLog.d("status","oldId\t"+ SharedPrefUtils.getVersionUpdateAdId(this));
        MLog.d("status","new Id\t"+ appData.getId());
        // Decides whether to show the upgrade pager. For example, an "advertisement" with start
        // 1000 and end 2000 opens it when the time is 1500 and does nothing when it is 2500. The
        // statuses "not-supported", "partially-supported" and "coming-soon" always try to open it,
        // "supported" does nothing, and any other status is ignored.
        switch (status) {
        case "advertisement":
            // Start and end dates are epoch seconds; show only inside that window
            String startDate = appData.getStart_date();
            String endDate = appData.getEnd_date();
            long currentTime = System.currentTimeMillis()/1000;
            // If either date is missing, the method ends without showing anything.
            if(startDate == null || endDate == null){
                return;
            }
            if(currentTime >= Long.parseLong(startDate)&& currentTime <= Long.parseLong(endDate)){
                launchActivity(appData);
            }
            break;
        case "not-supported":
            launchActivity(appData);
            break;
        case "partially-supported":
            launchActivity(appData);
            break;
        case "supported":

            break;
        case "coming-soon":
            launchActivity(appData);
            break;
        }
    }

    private void launchActivity(AppVersionStatusData appData) {
        // The pager opens only when no ad id is stored or the stored id differs from the response
        // id. For example, stored "7" with response "7" is skipped. This method does not write the
        // id.
        if(SharedPrefUtils.getVersionUpdateAdId(this) == null||!SharedPrefUtils.getVersionUpdateAdId(this).equals(appData.getId())){
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", appData);
            openActivity(UpgradeVersionPagerActivity.class, bundle);
        }

    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // Same fallback as a failed rewards response: continue to textbooks and close this screen.
        if(requestTag.equals("REWARDS_AND_BADGES")){
            hideProgressDialog();
            openActivity(TextbooksActivity.class, null);
            finish();
        }else{
            showShortToast(errorMessage);
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        // A parsing failure on the rewards call is handled like a failure response, so the user is
        // never left on the progress dialog.
        if(requestTag.equals("REWARDS_AND_BADGES")){
            hideProgressDialog();
            openActivity(TextbooksActivity.class, null);
            finish();
        }else{
            showShortToast(jsonException.toString());
        }
    }
    /**
     * Reads the push notification data from the intent extras (field
     * “push_data” of type PushNotificationData), tracks the open event and
     * opens the textbooks screen.
     */
    private void getPushNotificationBundle() {
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("push_data") != null) {
            PushNotificationData pushNotificationData = (PushNotificationData) getIntent().getExtras().getSerializable("push_data");
            if (pushNotificationData != null) {
                // A message id of 0 is treated as absent, so no open event is tracked, but
                // textbooks still opens.
                if (pushNotificationData.getMessageId() != 0) {
                    sendTrackingEvent("Notification", "Open", pushNotificationData.getMessageId() + "");
                }
                // Clearing the task makes TextbooksActivity the only screen on the back stack when
                // launched from a notification.
                openActivityClearTask(TextbooksActivity.class,null);
                finish();

            }

        }
    }

}
