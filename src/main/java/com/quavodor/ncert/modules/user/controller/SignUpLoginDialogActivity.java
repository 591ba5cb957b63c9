/*
 * Dialog-style screen that shows Login and Sign Up tabs and runs a Facebook sign-in. A tap on the
 * Facebook row opens or reuses the active Facebook Session. Once the session opens while the
 * screen is resumed, the status callback asks FbUtils for permissions, and the permission callback
 * sends an FB_CONNECT request. onAPIResponse then branches on the request tag. Depending on the
 * connect state, it either chains a ME request followed by rewards and ad-config requests, or
 * opens a registration or connect screen for result with request code 5. The fbButtonClicked flag
 * is shared by the click handler, the session callback and activity-result forwarding, and failure
 * paths reset it and clear the token.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.FbUtils;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.AdConfig;
import com.quavodor.ncert.modules.solutions.model.manager.NcertSolutionManager;
import com.quavodor.ncert.modules.solutions.model.parser.NcertSoutionParser;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.FB_Connect;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as the listener for two flows: FbUtils reports the permission result here, and the
 * UserManager and NcertSolutionManager instances created below report API results here, tagged by
 * request.
 */
public class SignUpLoginDialogActivity extends BaseActivity implements FbUtils.QuavodorFbCallbackHandler, OnAPIResponseListener {


    private static final String TAG = "SignUpLoginDialogActivity";
    private BroadcastReceiver broadcastReceiver;
    private LinearLayout container;
    /**
     * Set by a tap on the Facebook row and cleared on permission success, cancel or failure. While
     * it is true, a second tap only shows a toast, and session callbacks and activity results are
     * forwarded to the Facebook code.
     */
    private boolean fbButtonClicked;
    private UiLifecycleHelper uiHelper;
    private LinearLayout llFbSignIn;
    /**
     * Created only in onUserPermisssionSuccess, so the ME and rewards branches of onAPIResponse
     * depend on the FB_CONNECT step having run first in this instance.
     */
    private UserManager registrationManager;
    /**
     * Captured when permissions succeed and copied onto the connect result before it is handed to
     * the next screen.
     */
    private String accessToken, fbId;
    private String imageUrl;
    private int statusCheck;
    public final int PICK_COUNTRY = 2585;
    private ImageView mCrossButton;

    /**
     * Kept in step with onResume and onPause so that the permission request starts only while this
     * screen is in the foreground.
     */
    protected boolean isResumed = false;
    private final List<String> EMAIL_PERMISSIONS = Arrays
            .asList("email");

    private TabLayout tabLayout;
    ViewPager mViewPager;
    /**
     * Registered whenever a session is opened here; state changes arriving when no tap started the
     * flow are ignored.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(final Session session, final SessionState state,
                         final Exception exception) {
            if (fbButtonClicked) {
                SignUpLoginDialogActivity.this.onSessionStateChange(session, state,
                        exception);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_signin_signup);

        // The Facebook helper must exist before any session callback or lifecycle forwarding
        // happens. The views must be looked up before setListener attaches handlers to them.
        initializeFacebookUiHelper(savedInstanceState);
        registerReceivers();
        initializeUi();
        // Listeners are attached only after initializeUi has looked up the views.
        setListener();

    }

    /*
     Facebook initialization
  */
    private void initializeFacebookUiHelper(Bundle savedInstanceState) {

        // The helper ties the active session to this activity, so its onCreate, onPause, onResume
        // and onActivityResult calls mirror the activity's own.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

    }


    public void onPause() {
        super.onPause();
        if (uiHelper != null) {
            uiHelper.onPause();
        }
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uiHelper != null) {
            uiHelper.onResume();
        }
        isResumed = true;
        MLog.e(TAG, "onResume called" + isResumed);
    }

    /**
     * Removes the callback before doing anything, so later state changes of the same session
     * cannot start a second permission request. Permissions are requested only when the session is
     * opened and the screen is resumed; otherwise nothing happens.
     */
    public void onSessionStateChange(final Session session, SessionState state,
                                     Exception exception) {
        MLog.e(TAG, "getting call back is RESUmDE" + isResumed);
        Session.getActiveSession().removeCallback(callback);
        if (isResumed && state.isOpened()) {
            FbUtils.requsetPermission(this, this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * Every action in the filter leads to finish(). Local broadcasts reach this receiver only from
     * inside the app, and it is removed in onDestroy.
     */
    private void registerReceivers() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        intentFilter.addAction("com.meritnaton.ACTION_DIFFERENT_BARRD");
        intentFilter.addAction("com.meritnaton.ACTION_BOARD_REFRESH");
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
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        // The null check and reset make a repeated call harmless.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    private void setListener() {
        mCrossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The tracking event is sent on every tap, even when no login starts, such as when the
        // device is offline.
        llFbSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFbLoginorRegistration(1);
                sendTrackingEvent("Signup_Popup", "Facebook_Registration", "Signin_With_Facebook");
            }
        });

    }


    private void initializeUi() {
        mCrossButton = (ImageView) findViewById(R.id.cross_button);
        llFbSignIn = (LinearLayout) findViewById(R.id.llFbSignIn);
        setUpTabs();

    }

    /**
     * Results reach the Facebook helper only while a Facebook flow is in progress. A cancelled
     * result for any request clears the flag and the stored token. Request code 5 belongs to the
     * register and connect screens opened from onAPIResponse. When they report a chapter click,
     * that result is passed on and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.e(TAG, "onACtivity result for signupfragment" + fbButtonClicked);
        MLog.e(TAG, "onACtivity result for data" + data);
        MLog.e(TAG, "requestCode " + requestCode);
        MLog.e(TAG, "resultCode " + resultCode);

        if (fbButtonClicked) {
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_CANCELED) {
            fbButtonClicked = false;
            Session.getActiveSession().closeAndClearTokenInformation();
        }

        if(requestCode == 5 && resultCode == CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED){
            setResult(CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED);
            finish();
        }

    }

    /**
     * Has three outcomes: a flow already running shows a toast, an online device starts the flow,
     * and an offline device does nothing. An existing session that is neither opened nor closed is
     * opened for read with the email permission. Otherwise openActiveSession, with the login UI
     * allowed, opens a session.
     */
    protected void callFbLoginorRegistration(int checkStatus) {
        if (fbButtonClicked) {
            Toast.makeText(this,
                    "Currently connecting with facebook.. please wait ..... ",
                    Toast.LENGTH_SHORT).show();
        } else if (Utils.isInternetConnected(this) && !fbButtonClicked) {
            fbButtonClicked = true;
            final Session session = Session.getActiveSession();

            if (session != null && !session.isOpened() && !session.isClosed()) {
                session.openForRead(new Session.OpenRequest(this)
                        .setPermissions(EMAIL_PERMISSIONS)
                        .setCallback(callback));
            } else {
                Session.openActiveSession(this, true, callback);
            }
        }

    }


    /**
     * Reads the image URL from the user, detaches the session callback and sends FB_CONNECT with
     * the session's access token. The progress dialog stays up until an onAPIResponse or error
     * path hides it. The flag is cleared here so a later tap can start a new attempt.
     */
    @Override
    public void onUserPermisssionSuccess(GraphUser user) {
        final Session session = Session.getActiveSession();

        MLog.e(TAG, "getActivesessons");
        MLog.e(TAG, "getFbId"+session.getApplicationId());
        MLog.e(TAG, "onUserPermisssionSuccess"+ user.getProperty("imageurl"));
        imageUrl = (String) user.getProperty("imageurl");
        Session.getActiveSession().removeCallback(callback);
        registrationManager = new UserManager(new UserApiParser(), this);
        FB_Connect data = new FB_Connect();
        accessToken = session.getAccessToken();
        data.setAccessToken(session.getAccessToken());
        // fbId takes the session's application id, and only the not-registered path passes it on.
        fbId = session.getApplicationId();
        registrationManager.doFbRegisterRequest(RequestTagConstant.FB_CONNECT, data);

        showProgressDialog("Please wait..", null);
        fbButtonClicked = false;

    }

    /**
     * Request chain: FB_CONNECT leads to ME_REQUEST_TAG, which starts both REWARDS_AND_BADGES and
     * request_tag_config. A failed response, or any tag not matched here, falls to the final else.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        MLog.d(TAG, "Request tag:::::::: on api response::::" + requestTag);
        MLog.d(TAG, "Request appData:::::::: on api response::::" + appData);

        if (requestTag.equals(RequestTagConstant.FB_CONNECT) && appData != null && appData.isSucceeded()) {
            final FB_Connect fbdata = (FB_Connect) appData;
            // Runs before the error code is checked, so the locally held user is deleted even when
            // the connect call returns an error.
            QuavodorApplication.getInstance().deleteUser();

            MLog.d(TAG, "Request get state::::" + fbdata.getState());

            if (fbdata.getErrorCode() != 0) {
                hideProgressDialog();
                showLongToast(fbdata.getErrorMessage());
            } else {
                // The three states are checked separately. already_linked keeps the progress
                // dialog showing while the ME request runs.
                if (fbdata.getState().equalsIgnoreCase("already_linked")) {
                    registrationManager.meRequest(RequestTagConstant.ME_REQUEST_TAG);
                }
                // An unregistered email goes to FbRegisterActivity with the image URL, token and
                // fbId. A registered email, handled below, goes to FbConnectActivity without fbId.
                // Both screens pass on the chapter-click flag this screen was started with.
                if (fbdata.getState().equalsIgnoreCase("fb_email_not_registered")) {
                    Bundle bundle = new Bundle();
                    fbdata.setImageUrl(imageUrl);
                    fbdata.setAccessToken(accessToken);
                    fbdata.setFbId(fbId);
                    bundle.putSerializable("fb_data", fbdata);
                    bundle.putBoolean("ischapterclicked",getIntent().getBooleanExtra("ischapterclicked", false));

                    openActivityForResult(FbRegisterActivity.class, bundle,5);
                    hideProgressDialog();
                }
                if (fbdata.getState().equalsIgnoreCase("fb_email_registered")) {
                    Bundle bundle = new Bundle();
                    fbdata.setImageUrl(imageUrl);
                    fbdata.setAccessToken(accessToken);
                    bundle.putSerializable("fb_data", fbdata);
                    bundle.putBoolean("ischapterclicked",getIntent().getBooleanExtra("ischapterclicked", false));
                    openActivityForResult(FbConnectActivity.class, bundle,5);
                    hideProgressDialog();
                }
            }

        } else if (requestTag.equals(RequestTagConstant.ME_REQUEST_TAG) && appData != null && appData.isSucceeded()) {

            // Stores the account in the application object, shared preferences and the manager's
            // storage. It then fires the rewards and ad-config requests, whose responses arrive
            // separately.
            final AccountData accountData = (AccountData) appData;
            QuavodorApplication.getInstance().setAccountData(accountData);
            SharedPrefUtils.putUserId(accountData.getQuavodorUserID());
            registrationManager.saveDataOrUpdateRegisterData(accountData);
            registrationManager.doUserRewardsCall("REWARDS_AND_BADGES", accountData.getQuavodorUserID());
            final NcertSolutionManager textbookManager = new NcertSolutionManager(new NcertSoutionParser(), this);
            textbookManager.getADConfig("request_tag_config");

        }else if (requestTag.equals("request_tag_config")) {
            if (appData != null && appData.isSucceeded()) {
                final AdConfig adConfig = (AdConfig) appData.getData();
                QuavodorApplication.getInstance().setAdconfig(adConfig);
            }

        } else if (requestTag.equals("REWARDS_AND_BADGES") && appData != null && appData.isSucceeded()) {
            // Saves the profile, loads the stored account and profile into the manager, then picks
            // the next screen. For example, if the logged-out grade id is 8 and the account grade
            // is 9, other screens are closed and Textbooks opens. If the grades match and the
            // screen was started for a chapter click, only the result code is returned.
            final UserProfileData userProfileData = (UserProfileData) appData;
            registrationManager.saveDataOrUpdateProfileData(userProfileData);
            registrationManager.setAccountData();
            registrationManager.setProfileData();
            hideProgressDialog();
            if (QuavodorApplication.getInstance().getLoggedoutGrade() != null) {
                if (QuavodorApplication.getInstance().getAccountData().getGradeId() != QuavodorApplication.getInstance().getLoggedoutGrade().getId()) {
                    // The close broadcast also reaches this screen's own receiver, which calls
                    // finish as well.
                    finishPreviousActivities();
                    openActivity(TextbooksActivity.class, null);
                    finish();
                } else {
                    if(getIntent().getBooleanExtra("ischapterclicked", false)){
                        setResult(CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED);
                        finish();
                    } else {
                        openActivity(TextbooksActivity.class, null);
                        finish();
                    }
                }
            } else {
                openActivity(TextbooksActivity.class, null);
                finish();
            }
            // The login event is recorded after every successful rewards response, whichever
            // screen was chosen.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_login", "fb_mobile_complete_registration");
            AppsFlyerLib.trackEvent(this, "af_login", eventValue);

        } else {
            // Any exception from closing the session is swallowed, so the error toast and hiding
            // the dialog still run.
            try {
                Session.getActiveSession().closeAndClearTokenInformation();
                fbButtonClicked = false;
            }catch (Exception e){
            }
            if (appData != null) {
                showLongToast(appData.getErrorMessage());
            }
            hideProgressDialog();
        }
    }

    /**
     * Every screen listening locally for the close action finishes, and that includes this one.
     */
    private void finishPreviousActivities() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Shows the server message when there is one. It then cleans up like the failure branch of
     * onAPIResponse, resetting the flag before closing the session.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {

        if (errorMessage != null) {
            showLongToast(errorMessage);
        }
        try {
            fbButtonClicked = false;
            Session.getActiveSession().closeAndClearTokenInformation();
        }catch (Exception e){
        }
        hideProgressDialog();
    }

    /**
     * Shows a generic message, because the parse error itself is not shown to the user.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showLongToast("Sorry! Something went wrong. Please try again later.");
        hideProgressDialog();
        try {
            Session.getActiveSession().closeAndClearTokenInformation();
        }catch (Exception e1){
        }
    }

    /**
     * setupWithViewPager fills the tabs from the adapter. The titles list handed to the adapter is
     * built in the same order as the tabs added by hand: Login first, then Sign Up.
     */
    private void setUpTabs() {
        final SignupLoginPagerAdapter signupLoginPagerAdapter = new SignupLoginPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        ArrayList<String> pageTitleArrayList = new ArrayList<String>();
        setLoginTab(pageTitleArrayList);
        setUpSignupTab(pageTitleArrayList);
        signupLoginPagerAdapter.setPageTitleArray(pageTitleArrayList);

        mViewPager.setAdapter(signupLoginPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Adds the tab and its title together, so tab positions and title indices stay in step.
     */
    private void setLoginTab(ArrayList<String> pageTitleArrayList) {
        tabLayout.addTab(tabLayout.newTab().setText("LOGIN"));
        pageTitleArrayList.add("LOGIN");
    }

    /**
     * Called after setLoginTab, so Sign Up ends up at index 1 in both the tabs and the titles
     * list.
     */
    private void setUpSignupTab(ArrayList<String> pageTitleArrayList) {
        tabLayout.addTab(tabLayout.newTab().setText("SIGN UP"));
        pageTitleArrayList.add("SIGN UP");
    }
}
