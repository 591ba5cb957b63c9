/*
 * Registers a user who arrived through Facebook by adding a mobile number, a class and, for users
 * located in India, an area pin code to the Facebook profile carried in the "fb_data" extra.
 * onCreate fills the screen from that profile and asks the server for the current country in the
 * background. signUp validates the form and either validates the pin code on the server first or
 * goes straight to register(). All server replies come back through onAPIResponse, which chains
 * registration, the rewards fetch and the ad-config fetch by request tag, then navigates and
 * finishes.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.facebook.Session;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.application.validator.FormValidatorBuilder;
import com.quavodor.ncert.application.widgets.EditTextWithDeleteButton;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.AdConfig;
import com.quavodor.ncert.modules.solutions.model.manager.NcertSolutionManager;
import com.quavodor.ncert.modules.solutions.model.parser.NcertSoutionParser;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.CountryData;
import com.quavodor.ncert.modules.user.model.data.FB_Connect;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FbRegisterActivity extends BaseActivity implements OnAPIResponseListener {

    private static final String TAG = "FbRegisterActivity";
    private NetworkImageView iv_profile;
    private TextView tv_userfullname, tv_connect, tv_grade;
    private EditText ed_mobile;
    private LinearLayout ll_mobile_cross, rl_gradeselect,ll_clearpincode;
    private RelativeLayout mMobileRl,rl_pin_code;
    private Button btn_register;
    /**
     * Obtained once from the application singleton when the activity is created and reused to load
     * the Facebook profile picture.
     */
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    /**
     * Profile passed in by the caller; register() writes the mobile number, grade id and optional
     * pin code onto this same object before sending it.
     */
    private FB_Connect fb_data;
    /**
     * Chosen class, set from the logged-out grade in onCreate or from the class picker result;
     * register() reads its id.
     */
    private Grade grade;
    private BroadcastReceiver broadcastReceiver;
    private AnalyticManager analyticManager;
    private EditText et_pin_code;
    /**
     * Kept as a field because onAPIResponse reuses this instance for the rewards call and for
     * saving account and profile data.
     */
    private UserManager registrationManager;
    /**
     * Stays false until the country lookup succeeds, so a sign-up pressed before that reply
     * arrives skips pin code validation; a failed lookup leaves the value unchanged.
     */
    private boolean isCurrentCountryIndia = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_registration);

        // Registered before any other setup so a close broadcast can finish this screen at any
        // point of its life.
        registerReceivers();
        
        // The "fb_data" extra is required. It must be read before initializeUi(), which reads its
        // image URL and name.
        fb_data = (FB_Connect) getIntent().getExtras().getSerializable("fb_data");
        // Listener setup must follow initializeUi(), because the listeners are attached to the
        // views it looks up.
        initializeUi();
        setListeners();
        setOnEditorListener();

        // Prefills the class with the grade picked while logged out, so the user need not choose
        // it again.
        if (QuavodorApplication.getInstance().getLoggedoutGrade() != null) {
            grade = QuavodorApplication.getInstance().getLoggedoutGrade();
            tv_grade.setText(grade.getName());
        }

        sendScreenView("fb_register"); // tracker
        trackUserActivity();
        initCountry();
    }
    
    /**
     * Fire-and-forget lookup with its own listener; both error callbacks do nothing, so failures
     * never show a message here.
     */
    private void initCountry(){
		UserManager userManager = new UserManager(new UserApiParser(),
				new OnAPIResponseListener() {
					@Override
					public void onAPIResponse(final AppData appData,
							String requestTag) {
						if (null != appData && appData.isSucceeded()) {
							CountryData countryData = (CountryData) appData;
							String countryCode = countryData.getCountryCode();
							// Only a two-letter code equal to "in", in any case ("IN", "In"),
							// turns on pin code validation; any other successful reply turns it
							// off.
							if (!TextUtils.isEmpty(countryCode)
									&& countryCode.length() == 2
									&& countryCode.equalsIgnoreCase("in")) {
								isCurrentCountryIndia = true;

							} else {
								isCurrentCountryIndia =false;
							}
						}
					}

					@Override
					public void onInternalServerError(String msg,
							String requestTag) {}

					@Override
					public void onAPIParsingException(JSONException e,
							String requestTag) {}
				});
		userManager.getCurrentCountryDetail("GET_CURRENT_COUNTRY_DETAIL");
    }

    private void trackUserActivity() {
        analyticManager = new AnalyticManager(
                new AnalyticParser(), new AnalyticsResponseCallback());
        analyticManager.trackUserActivity("Facebook Register Screen", null, null);
    }

    /**
     * All three actions have the same effect: log and finish this screen.
     */
    private void registerReceivers() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        intentFilter.addAction("com.meritnaton.ACTION_DIFFERENT_BARRD");
        intentFilter.addAction("com.meritnaton.ACTION_BOARD_REFRESH");

        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent.getAction().equals("com.meritnaton.ACTION_CLOSE_SCREENS")) {
                    MLog.e(TAG, "closed");
                    finish();
                } else if (intent.getAction().equals("com.meritnaton.ACTION_DIFFERENT_BARRD")){
                    MLog.e(TAG, "closed");
                    finish();
                } else if (intent.getAction().equals("com.meritnaton.ACTION_BOARD_REFRESH")){
                    MLog.e(TAG, "closed");
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * Clearing the field after unregistering makes a second call a no-op.
     */
    private void unregisterReceivers() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
    
    private void setOnEditorListener() {
        et_pin_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // By Java precedence this reads DONE || (IME_NULL && event != null && ENTER), so a
                // hardware Enter key with a null action and the keyboard's Done button both
                // submit.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL
                        && event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    signUp();
                }
                // The keyboard is hidden on every editor action, submitting or not; returning
                // false lets the default handling run as well.
                InputMethodManager inputManager = (InputMethodManager) v
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return false;
            }
        });
    }

    private void setListeners() {
        // The clear button for the mobile field is shown only while the field has text; the focus
        // listener below also hides it whenever the field loses focus.
        ed_mobile.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ed_mobile.getText().toString().length() > 0) {
                    ll_mobile_cross.setVisibility(View.VISIBLE);
                } else {
                    ll_mobile_cross.setVisibility(View.GONE);
                }
            }
            public void afterTextChanged(Editable editable) {}
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {}
        });
        
        ed_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ed_mobile.getText().toString().length() > 0) {
                    ll_mobile_cross.setVisibility(View.VISIBLE);
                } else {
                    ll_mobile_cross.setVisibility(View.GONE);
                }
            }
        });
        
        et_pin_code.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_pin_code.getText().toString().length() > 0) {
                    ll_clearpincode.setVisibility(View.VISIBLE);
                } else {
                    ll_clearpincode.setVisibility(View.GONE);
                }
            }
            public void afterTextChanged(Editable s) {}
        });
        
        et_pin_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && et_pin_code.getText().toString().length() > 0) {
                    ll_clearpincode.setVisibility(View.VISIBLE);
                } else {
                    ll_clearpincode.setVisibility(View.GONE);
                }
            }
        });
        
        ll_clearpincode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                et_pin_code.getText().clear();
            }
        });

        ll_mobile_cross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ed_mobile.getText().clear();
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signUp();
            }
        });

        tv_grade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MLog.e(TAG, "rl gradeselect");
                // Request code 3 is the one onActivityResult checks for a returned grade.
                openActivityForResult(ClassSelectActivity.class, null, 3);
            }
        });

        rl_gradeselect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openActivityForResult(ClassSelectActivity.class, null, 3);
            }
        });

        // Hands the same Facebook profile and the chapter flag over to FbConnectActivity, then
        // finishes this screen.
        tv_connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putSerializable("fb_data", fb_data);
                data.putBoolean("ischapterclicked", getIntent().
                        getBooleanExtra("ischapterclicked", false));
                openActivityForResult(FbConnectActivity.class, data, 5);
                finish();
            }
        });
    }

    private void initializeUi() {
        rl_gradeselect = (LinearLayout) findViewById(R.id.ll_clearusername);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        tv_userfullname = (TextView) findViewById(R.id.tv_userfullname);
        ed_mobile = (EditText) findViewById(R.id.ed_mobile);
        btn_register = (Button) findViewById(R.id.btn_register);
        tv_connect = (TextView) findViewById(R.id.tv_connect);
        iv_profile = (NetworkImageView) findViewById(R.id.iv_profile);
        ll_mobile_cross = (LinearLayout) findViewById(R.id.ll_clearpassword);

        iv_profile.setDefaultImageResId(R.drawable.default_image);
        iv_profile.setImageUrl(fb_data.getImageUrl(), imageLoader);
        tv_userfullname.setText(fb_data.getName());
        rl_pin_code= (RelativeLayout) findViewById(R.id.rl_pin_code);
        et_pin_code = (EditText) findViewById(R.id.et_pin_code);
        ll_clearpincode=(LinearLayout) findViewById(R.id.ll_clearpincode);
    }

    /**
     * Checks run in order: mobile number, then class, then (for India only) pin code; the first
     * failing check stops the sign-up.
     */
    private void signUp() {
        Utils.hideKeyboardOnLeavingScreen(this, ed_mobile);

        if (FormValidatorBuilder.buildAppFormValidator(this).isMobileNumberValid(this, ed_mobile)) {
            // The class check reads the label text rather than the grade field; an empty label or
            // the "Select Class" placeholder, in any case, blocks sign-up.
            if (tv_grade.getText().toString().isEmpty()
                    || tv_grade.getText().toString()
                            .equalsIgnoreCase("Select Class")) {
                showLongToast("Select your class");
            } else {
            	if (isCurrentCountryIndia) {
    				String pinCode = et_pin_code.getText().toString().trim();            				
    				// A locally valid pin code is still sent to the server; register() runs only
    				// when the VALIDATE_PINCODE reply says it is valid.
    				if (isPinCodeValid(pinCode)) {
    					showProgressDialog("Please wait ...", null);
    					new UserManager(new UserApiParser(), this).validatePinCode("VALIDATE_PINCODE", pinCode);
    				}
    			} else {
            		register();
            	}
            }
        }
    }
    
    /**
     * The progress dialog shown here stays up through the rewards call and is hidden only when the
     * rewards reply arrives or an error callback runs.
     */
    private void register() {
    	showProgressDialog("Registering...", null);
    	fb_data.setMobileNo(ed_mobile.getText().toString());
        fb_data.setGradeId(grade.getId());
        String areaPinCode = et_pin_code.getText().toString().trim();
        // Outside India the pin code is optional: it is attached only when the user typed
        // something.
        if(!TextUtils.isEmpty(areaPinCode)){
        	fb_data.setAreaPinCode(areaPinCode);
        }
        registrationManager = new UserManager(new UserApiParser(), this);
        registrationManager.doFbRegister(RequestTagConstant.FB_REGISTER, fb_data);
    }
    
    /**
     * Only the length is checked here. For example, "" gives "Area Pin Code required", "1100"
     * gives "Invalid Pin Code, 6 digit required", and "110001" passes.
     */
    private boolean isPinCodeValid(String pinCode) {
		boolean valid = true;

		if (pinCode.length() != 6) {
			valid = false;
			if (pinCode.length() == 0)
				Toast.makeText(FbRegisterActivity.this,
						"Area Pin Code required", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(FbRegisterActivity.this,
						"Invalid Pin Code, 6 digit required",
						Toast.LENGTH_LONG).show();
		}
		// Focus moves to the pin code field whether or not the value passed.
		et_pin_code.requestFocus();
		return valid;
    }
    
    /**
     * Replies are routed by request tag. FB_REGISTER starts both the rewards call and the
     * ad-config call; the REWARDS_AND_BADGES reply finishes the flow. Any failed reply for the
     * other tags, or an unmatched tag, falls into the final branch.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (tag.equals(RequestTagConstant.FB_REGISTER) && appData != null && appData.isSucceeded()) {
            AccountData data = (AccountData) appData;
            QuavodorApplication.getInstance().setAccountData(data);
            // Stores the account globally and saves the user id before the follow-up calls, which
            // depend on that id.
            SharedPrefUtils.putUserId(data.getQuavodorUserID());

            registrationManager.saveDataOrUpdateRegisterData(data);
            
            registrationManager.doUserRewardsCall("REWARDS_AND_BADGES", data.getQuavodorUserID());
            NcertSolutionManager ncertSolutionsManager = new NcertSolutionManager(new NcertSoutionParser(),
    				FbRegisterActivity.this);
    		ncertSolutionsManager.getADConfig("request_tag_config");
        } else if (tag.equals("request_tag_config")) {
		    if (appData != null && appData.isSucceeded()) {
		    	AdConfig adConfig = (AdConfig) appData.getData();
		    	QuavodorApplication.getInstance().setAdconfig(adConfig);
		    }
		} else if (tag.equals("REWARDS_AND_BADGES") && appData != null && appData.isSucceeded()) {
            UserProfileData data = (UserProfileData) appData;
            registrationManager.saveDataOrUpdateProfileData(data);
            registrationManager.setAccountData();
            registrationManager.setProfileData();
            
            hideProgressDialog();
            
            MLog.e(TAG, "FB register activity"+ getIntent().getExtras().getBoolean("ischapterclicked", false));
            // If the grade picked while logged out differs from the registered grade, the
            // close-screens broadcast clears earlier screens before the textbooks open. If the
            // grades match, a chapter-driven flow returns a result to the caller instead of
            // opening textbooks.
            if( QuavodorApplication.getInstance().getLoggedoutGrade() != null){
                // The account grade id is compared with the logged-out grade id after unboxing, so
                // the comparison is by value.
                if( QuavodorApplication.getInstance().getAccountData().getGradeId() !=  QuavodorApplication.getInstance().getLoggedoutGrade().getId().intValue()){
                    finishPreviousActivities();
                    openActivity(TextbooksActivity.class, null);
                }else{
                    if(getIntent().getExtras().getBoolean("ischapterclicked", false)){
                        setResult(CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED);
                    }else{
                        openActivity(TextbooksActivity.class, null);
                    }
                }
            }else{
                openActivity(TextbooksActivity.class, null);
            }
            
            //appflyer
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_complete_registration", "fb_mobile_complete_registration");
            AppsFlyerLib.trackEvent(this, "af_complete_registration", eventValue);

            // This screen finishes in every rewards-success path.
            finish();
        } else if(tag.equals("VALIDATE_PINCODE") && appData != null && appData.isSucceeded()){
			hideProgressDialog();
			// The reply data is unboxed to a boolean here.
			Boolean isPinValid = (Boolean) appData.getData();
			if(isPinValid){
				register();
			}else{
				Toast.makeText(FbRegisterActivity.this,
						"Invalid area pin code", Toast.LENGTH_LONG).show();
				et_pin_code.requestFocus();
			}
		} else {
        	// Clears the Facebook session so a retry starts fresh. Any exception is swallowed,
        	// including the one thrown when no session is active.
        	try{
                Session.getActiveSession().closeAndClearTokenInformation();
        	}catch (Exception e) {
			}
        	
            if(appData != null){
            	showLongToast(appData.getErrorMessage());
            }
            hideProgressDialog();
        }
    }

    private void finishPreviousActivities() {
        Intent intent = new Intent();
        intent.setAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onInternalServerError(String msg, String tag) {
        if(msg != null){
            showLongToast(msg);
        }
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showLongToast("Sorry! Something went wrong. Please try again later.");
        hideProgressDialog();
    }

    /**
     * Only request 3 with result code 2 and a non-null intent updates the class; any other result
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        MLog.e(TAG, "onactiviyresults called");
        if (requestCode == 3 && resultCode == 2) {
            if (intent != null) {
                grade = (Grade) intent
                        .getSerializableExtra("grade");
                tv_grade.setText(grade.getName());
            }
        }
    }
}
