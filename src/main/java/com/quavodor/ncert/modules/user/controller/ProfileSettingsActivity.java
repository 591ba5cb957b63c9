/*
 * Displays the signed-in student's profile and sends each tapped row to an edit screen. Values are
 * read from the stored UserProfileData, and the class from the application's AccountData. They are
 * refilled in onStart, so changes made in ProfileEditActivity appear on return. Row taps arrive in
 * onClickView, which opens ProfileEditActivity with the row's view id, label and current value, or
 * FillSchoolPromptActivity for the school row. A local broadcast receiver closes the screen on
 * close or profile-update actions, and the API listener callbacks are empty.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;

import org.json.JSONException;

/**
 * Profile Screen. Shows all the Student related information
 */

public class ProfileSettingsActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Most value views are paired with a label view; the label's text becomes the edit screen's
     * title and the value's text its hint.
     */
    private TextView tvFirstName;
    private TextView tvUserNameLabel;
    private TextView tvFirstNameLabel;
    private TextView tvLastName;
    private TextView tvLastNameLabel;

    private TextView tvAlternateIdLabel;
    private TextView tvAlternateId;

    private TextView tvMobileNumberLabel;
    private TextView tvMobileNumber;

    private TextView tvEmailName;
    private TextView tvEmailLabel;

    private TextView tvClass;
    private TextView tvClassLabel;
    private TextView tvSchool;
    private TextView tvSchoolLabel;
    private TextView tvCity;
    private TextView tvCityLabel;
    private TextView tvState;
    private TextView tvStateLabel;
    private TextView tvCountry;
    private TextView tvCountryLabel;
    private TextView tvChangePasswordTitle;
    private TextView tvUserName;
    private ImageView imgvUserNameEditIcon;
    private BroadcastReceiver broadcastReceiver;    
    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the UI is built; it is released in onDestroy.
        registerReceivers();
        initUi();
        setupToolbar();
        // Together with the next call this records two user-activity events per creation, under
        // "Profile Screen" and "Profile Settings Screen".
        trackProfileSettingsScreen();
        trackUserActivity();
        sendScreenView("profile_settings");
        
    }

    public void trackUserActivity() {
        AnalyticManager analyticManager = new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback());
        analyticManager.trackUserActivity("Profile Settings Screen", null, null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        intentFilter.addAction("com.meritnaton.ACTION_PROFILE_UPDATE");

        // Each action is tested in its own if, and any matching action simply finishes the screen.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.meritnaton.ACTION_CLOSE_SCREENS")) {
                    finish();

                }
                if (intent.getAction().equals("com.meritnaton.ACTION_PROFILE_UPDATE")) {
                    finish();
                }
                if (intent.getAction().equals("com.meritnaton.ACTION_DIFFERENT_BARRD")) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        if(broadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
     }

    public void trackProfileSettingsScreen() {
        AnalyticManager analyticManager = new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback());
        analyticManager.trackUserActivity("Profile Screen",  null, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refilling here instead of in onCreate makes the screen show edits saved elsewhere each
        // time it becomes visible again.
        setUserProfileData();
    }

    private void initUi() {
        // The layout is set inside initUi, so initUi must run before setupToolbar or any other
        // findViewById call.
        setContentView(R.layout.activity_profile_settings);
        tvUserNameLabel = (TextView) findViewById(R.id.tvUserNameLabel);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        // Keeps the username in the case it was stored in.
        tvUserName.setAllCaps(false);

        tvFirstNameLabel = (TextView) findViewById(R.id.tvFirstNameLabel);
        tvFirstName = (TextView) findViewById(R.id.tvFirstName);
        tvLastNameLabel = (TextView) findViewById(R.id.tvLastNameLabel);
        tvLastName = (TextView) findViewById(R.id.tvLastName);

        tvEmailLabel = (TextView) findViewById(R.id.tvEmailLabel);
        tvEmailName = (TextView) findViewById(R.id.tvEmailName);
        
        tvAlternateIdLabel = (TextView) findViewById(R.id.tvAlternateIdLabel);
        tvAlternateId = (TextView) findViewById(R.id.tvAlternateId);

        tvMobileNumberLabel = (TextView) findViewById(R.id.tvMobileNumberLabel);
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);

        tvClassLabel = (TextView) findViewById(R.id.tvClassLabel);
        tvSchool = (TextView) findViewById(R.id.tvSchool);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvState = (TextView) findViewById(R.id.tvState);
        tvCountry = (TextView) findViewById(R.id.tvCountry);

        tvSchoolLabel = (TextView) findViewById(R.id.tvSchoolLabel);
        tvCityLabel = (TextView) findViewById(R.id.tvCityLabel);
        tvStateLabel = (TextView) findViewById(R.id.tvStateLabel);
        tvCountryLabel = (TextView) findViewById(R.id.tvCountryLabel);
        tvClass = (TextView) findViewById(R.id.tvClass);
        tvChangePasswordTitle = (TextView) findViewById(R.id.tvChangePasswordTitle);
        imgvUserNameEditIcon = (ImageView) findViewById(R.id.imgvUserNameEditIcon);

        mAdView = (AdView) findViewById(R.id.adView);
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("My Profile");
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // finish() does not stop this method, so the back tracking event is still sent
                // after the close is requested.
                finish();
                ProfileSettingsActivity.this.sendTrackingEvent("Profile", "Header", "Back");
            }

        });
    }

    /**
     * Dispatches row taps by view id; ids not listed here do nothing.
     */
    public void onClickView(View view) {
        switch (view.getId()) {
        case R.id.llSchool:
            openActivity(FillSchoolPromptActivity.class, null);
            break;
        case R.id.llUserName:
            // The username can be edited only while none is set, meaning null or the literal text
            // "null". The tracking event is sent either way.
            UserProfileData userProfileData = new UserManager().getUserProfile();
            if (userProfileData != null && (userProfileData.getUserName() == null || userProfileData.getUserName().equalsIgnoreCase("null"))) {
                launchProfileEditActivity(R.id.llUserName, tvUserNameLabel.getText().toString(), tvUserName.getText().toString());
            }
            sendTrackingEvent("Profile", "Content", "Username");
            break;
        case R.id.llFirstName:
            launchProfileEditActivity(R.id.llFirstName, tvFirstNameLabel.getText().toString(), tvFirstName.getText().toString());
            sendTrackingEvent("Profile", "Content", "First_Name");
            break;
        case R.id.llLastName:
            launchProfileEditActivity(R.id.llLastName, tvLastNameLabel.getText().toString(), tvLastName.getText().toString());
            sendTrackingEvent("Profile", "Content", "Last_Name");
            break;
        case R.id.llEmailName:
            launchProfileEditActivity(R.id.llEmailName, tvEmailLabel.getText().toString(), tvEmailName.getText().toString());
            sendTrackingEvent("Profile", "Content", "Email");
            break;
        case R.id.llAlternateId:
            launchProfileEditActivity(R.id.llAlternateId, tvAlternateIdLabel.getText().toString(), tvAlternateId.getText().toString());
            sendTrackingEvent("Profile", "Content", "Alternate_ID");
            break;
        case R.id.llMobileNumber:
            launchProfileEditActivity(R.id.llMobileNumber, tvMobileNumberLabel.getText().toString(), tvMobileNumber.getText().toString());
            sendTrackingEvent("Profile", "Content", "Mobile_Number");
            break;
        case R.id.rlChangePassword:
            // Change-password has no value view, so its title is passed as both title and hint.
            launchProfileEditActivity(R.id.rlChangePassword, tvChangePasswordTitle.getText().toString(), tvChangePasswordTitle.getText().toString());
            sendTrackingEvent("Profile", "Content", "Change_Password");
            break;
        case R.id.llClass:
            // The class hint comes from tvClass, which setUserProfileData fills from AccountData
            // rather than from the profile.
            launchProfileEditActivity(R.id.llClass, tvClassLabel.getText().toString(), tvClass.getText().toString());
            sendTrackingEvent("Profile", "Content", "Class");
            break;
        }
    }
     
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        
    }

    /**
     * Passes the clicked row's view id, title and current value under the three keys used by
     * ProfileEditActivity.
     */
    private void launchProfileEditActivity(int id, String title, String hint) {
        // putting data to Bundle so it can be send to another activity
        Bundle bundle = new Bundle();
        bundle.putInt("clicked_profile_item_to_edit_key", id);
        bundle.putString("selected_profile_item_to_edit_key", title);
        bundle.putString("selected_profile_item_to_edit_hint_key", hint);
        openActivity(ProfileEditActivity.class, bundle);
    }
    
    /**
     * Removes the ISD code from the mobile number on the given object in place. For example, isd
     * "+91" with "+919876543210" becomes "9876543210". String.replace removes every occurrence of
     * the code, not just a leading one. A null, empty or "null" isd leaves the number unchanged.
     */
    private void editMobNumber(UserProfileData userProfileData) {
        String isd = userProfileData.getIsd();
        String mobNumber = userProfileData.getMobileNumber();
        if (isd != null && !isd.equals("") && !isd.equalsIgnoreCase("null")) {
            if (mobNumber != null && mobNumber.contains(isd)) {
                userProfileData.setMobileNumber(mobNumber.replace(isd, ""));
            }
        }
    }

    /**
     * Each field is set only when its value is non-null and not the literal text "null"; otherwise
     * the view keeps whatever text it already had. A present username also hides its edit icon.
     */
    private void setUserProfileData() {
        UserProfileData userProfileData = new UserManager().getUserProfile();
        if (userProfileData != null) {
            // Runs before the mobile-number field is filled, so the displayed number lacks the ISD
            // code.
            editMobNumber(userProfileData);
            if (userProfileData.getUserName() != null && !userProfileData.getUserName().equalsIgnoreCase("null")) {
                tvUserName.setText(userProfileData.getUserName().toString());
                imgvUserNameEditIcon.setVisibility(View.GONE);
            }

            if (userProfileData.getUserFirstName() != null && !userProfileData.getUserFirstName().equalsIgnoreCase("null")) {
                tvFirstName.setText(userProfileData.getUserFirstName().toString());
            }
            if (userProfileData.getUserLastName() != null && !userProfileData.getUserLastName().equalsIgnoreCase("null")) {
                tvLastName.setText(userProfileData.getUserLastName().toString());
            }
            if (userProfileData.getEmail() != null && !userProfileData.getEmail().equalsIgnoreCase("null")) {
                tvEmailName.setText(userProfileData.getEmail().toString());
            }
            if(userProfileData.getAlternate_email() != null && !userProfileData.getAlternate_email().equalsIgnoreCase("null")){
                tvAlternateId.setText(userProfileData.getAlternate_email().toString());
            }
            if (userProfileData.getMobileNumber() != null && !userProfileData.getMobileNumber().equalsIgnoreCase("null")) {
                tvMobileNumber.setText(userProfileData.getMobileNumber().toString());
            }
            AccountData accountData = QuavodorApplication.getInstance().getAccountData();
            if (accountData != null) {
                // String concatenation turns the grade into text; if no account data exists, the
                // class view keeps its previous text.
                tvClass.setText(accountData.getGrade() + "");
            }
            if (userProfileData.getSchoolName() != null && !userProfileData.getSchoolName().equalsIgnoreCase("null")) {
                tvSchool.setText(userProfileData.getSchoolName().toString());
            }
            if (userProfileData.getCityName() != null && !userProfileData.getCityName().equalsIgnoreCase("null")) {
                tvCity.setText(userProfileData.getCityName().toString());
            }
            if (userProfileData.getStateName() != null && !userProfileData.getStateName().equalsIgnoreCase("null")) {
                tvState.setText(userProfileData.getStateName().toString());
            }
            if (userProfileData.getCountryName() != null && !userProfileData.getCountryName().equalsIgnoreCase("null")) {
                tvCountry.setText(userProfileData.getCountryName().toString());
            } 
        }
    }
}
