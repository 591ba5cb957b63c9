/*
 * Links the Facebook profile passed in as "fb_data" to an existing account by username and
 * password, then loads that account and moves on. fbConnect validates the fields and sends the
 * link request. A "connected" reply triggers a me request, whose account data is stored before
 * rewards and ad configuration are requested. The rewards reply stores profile data, picks the
 * next screen and finishes. A failed reply closes the Facebook session, and a failed link also
 * logs out. A local broadcast receiver, registered in onCreate and removed in onDestroy, closes
 * the screen on any of three actions.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.quavodor.ncert.modules.user.model.data.FB_Connect;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FbConnectActivity extends BaseActivity implements OnAPIResponseListener
{

	private EditText ed_username,ed_password;
	private TextView tv_userfullname,tv_forgotpass,tv_registernow;
	private LinearLayout ll_clearusername,ll_clearpassword;
	private Button btn_register;
	private FB_Connect fb_data;
	private NetworkImageView iv_networkimage;
	 private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
	 /**
	  * Created only in fbConnect, and every later response step calls it, so the follow-up replies
	  * depend on a connect attempt having been made first.
	  */
	 private UserManager registrationManager;
	 /**
	  * Held so that onDestroy can unregister the same instance.
	  */
	 private BroadcastReceiver broadcastReceiver ;
	 public static final String TAG = "FbConnectActivity";  
	 private AnalyticManager analyticManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_connect);
		registerReceivers();
		// The launching intent must carry extras holding "fb_data". initializeUi reads its image URL
		// and name straight away.
		fb_data = (FB_Connect)getIntent().getExtras().getSerializable("fb_data");
		initializeUi();
		setOnEditorListener();
		setListeners();
		sendScreenView("fb_connect");
		trackUserActivity();
		
	}
	
	

	private void trackUserActivity() {
		analyticManager = new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback());

		analyticManager.trackUserActivity("Facebook connect Screen", null, null);  
	}



	private void registerReceivers() {


		// Register broadcastReceiver to close this screen.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.meritnaton.ACTION_CLOSE_SCREENS");
		intentFilter.addAction("com.meritnaton.ACTION_DIFFERENT_BARRD");
		intentFilter.addAction("com.meritnaton.ACTION_BOARD_REFRESH");
		// Each of the three registered actions finishes the screen; the branches differ only in
		// the action they match.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.meritnaton.ACTION_CLOSE_SCREENS")){
					MLog.e(TAG, "closed");
					finish();
				}else if(intent.getAction().equals("com.meritnaton.ACTION_DIFFERENT_BARRD")){
					MLog.e(TAG, "closed");
					finish();
				}
				else if(intent.getAction().equals("com.meritnaton.ACTION_BOARD_REFRESH")){
					MLog.e(TAG, "closed");
					finish();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver, intentFilter);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}
	private void unregisterReceivers() {


		// Cleared after unregistering, so a second call does nothing.
		if(broadcastReceiver!=null){
			LocalBroadcastManager.getInstance(this)
			.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		
			
	}

	private void initializeUi() {
		  ed_username = (EditText)findViewById(R.id.fb_connect_ed_name);
		  ed_password = (EditText)findViewById(R.id.fb_connect_ed_pass_signin);
		  tv_userfullname = (TextView)findViewById(R.id.tv_userfullname);
		  ll_clearusername = (LinearLayout)findViewById(R.id.ll_clearusername);
		  ll_clearpassword = (LinearLayout)findViewById(R.id.ll_clearpassword);
		  btn_register = (Button)findViewById(R.id.fb_connect_signin_btn);
		  tv_forgotpass = (TextView)findViewById(R.id.fb_connect_forget_password);
		  tv_registernow = (TextView)findViewById(R.id.fb_connect_register_now);
		  iv_networkimage = (NetworkImageView)findViewById(R.id.iv_profile);
		  iv_networkimage.setDefaultImageResId(R.drawable.default_image);
		  // The default image stays in place while the URL loads.
		  iv_networkimage.setImageUrl(fb_data.getImageUrl(), imageLoader);
		  tv_userfullname.setText(fb_data.getName());
		  
		
	}
	private void setOnEditorListener() {
		ed_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, or Enter from a key event (IME_NULL with a non-null event), submits the
				// form; the event can be null, hence the check before reading its key code.
				if (actionId == EditorInfo.IME_ACTION_DONE || (actionId == EditorInfo.IME_NULL && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					fbConnect();
				}
				// The keyboard is hidden on every editor action, not only on submit, and returning
				// false lets the default action still run.
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}
	private void setListeners() {
		ed_username.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// While typing, the clear button shows whenever the field has text, whatever the
				// focus.
				if(ed_username.getText().toString().length()>0){
					ll_clearusername.setVisibility(View.VISIBLE);
				}
				else {ll_clearusername.setVisibility(View.GONE);}

			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
		ed_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {


			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On a focus change the button is shown only if the field is focused and not
				// empty, so it disappears when focus moves away.
				if(hasFocus&&ed_username.getText().toString().length()>0){
					ll_clearusername.setVisibility(View.VISIBLE);
				}
				else {ll_clearusername.setVisibility(View.GONE);}
				
			}
		});

		ed_password.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if(ed_password.getText().toString().length()>0){
					ll_clearpassword.setVisibility(View.VISIBLE);
				}
				else {ll_clearpassword.setVisibility(View.GONE);}

			}

			@Override
			public void afterTextChanged(Editable s) { }
		});

		ed_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {


			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus&&ed_password.getText().toString().length()>0){
					ll_clearpassword.setVisibility(View.VISIBLE);
				}
				else {ll_clearpassword.setVisibility(View.GONE);}
				
			}
		});
		
		
		ll_clearusername.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ed_username.getText().clear();
			}
		});
		ll_clearpassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ed_password.getText().clear();
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fbConnect();
			}
		});
		tv_registernow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FbConnectActivity.this,FbRegisterActivity.class);
				Bundle bundle = new Bundle();
				// Hands the same Facebook data to the registration screen and closes this one, so
				// Back does not return here.
				bundle.putSerializable("fb_data", fb_data);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		tv_forgotpass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openActivity(ForgotPasswordActivity.class, null);
				sendTrackingEvent("Login_Popup", "Email_Login", "Forgot_Password");
			
				
			}
		});
		
	}


	@Override
	public void onAPIResponse(AppData appData, String requestTag) {

		// Link step: only a succeeded reply whose state is "connected" (in any letter case) moves
		// on to the me request; other succeeded states request nothing more.
		if(requestTag.equals(RequestTagConstant.FB_ACCOUNT_LINK) && appData != null
					&& appData.isSucceeded()){

				FB_Connect fbdata = (FB_Connect)appData;
				if(fbdata.getState()!=null&&fbdata.getState().equalsIgnoreCase("connected")){
					registrationManager.meRequest(RequestTagConstant.ME_REQUEST_TAG);
				}
		}else if(requestTag.equals(RequestTagConstant.ME_REQUEST_TAG) && appData != null
					&& appData.isSucceeded()){

				// The cast assumes the me reply is AccountData. The account is stored app-wide and
				// its user id saved, then rewards are requested for that id and the ad config
				// request is sent as well.
				AccountData accountData = (AccountData)appData;
				QuavodorApplication.getInstance().setAccountData(accountData);
				SharedPrefUtils.putUserId(accountData.getQuavodorUserID());
				registrationManager.saveDataOrUpdateRegisterData(accountData);	
				registrationManager.doUserRewardsCall("REWARDS_AND_BADGES", accountData.getQuavodorUserID());
				//Check if there is a new configuration stored on server this time
				NcertSolutionManager manager = new NcertSolutionManager(new NcertSoutionParser(), this);
				manager.getADConfig("request_tag_config");

		}else if(requestTag.equals("request_tag_config")){

			// Config replies are handled entirely here, success or not, so a failed config never
			// reaches the error branch below and neither closes the session nor shows a toast.
			if(appData != null && appData.isSucceeded())
			{
				AdConfig adConfig = (AdConfig)appData.getData();
				QuavodorApplication.getInstance().setAdconfig(adConfig);
			}

		}else if(requestTag.equals("REWARDS_AND_BADGES") && appData != null
					&& appData.isSucceeded()){

				// Final step: profile data is stored, and both account and profile are loaded
				// before the next screen is chosen.
				UserProfileData userProfileData = (UserProfileData)appData;
				registrationManager.saveDataOrUpdateProfileData(userProfileData);
				registrationManager.setAccountData();
				registrationManager.setProfileData();
				hideProgressDialog();
				// If a grade was chosen while logged out and it differs from the account's grade,
				// earlier screens are closed and textbooks opened. If it matches and this screen
				// was opened from a chapter tap, only the result code is set for the caller. In
				// every other case textbooks open.
				if(QuavodorApplication.getInstance().getLoggedoutGrade()!=null){
				if(QuavodorApplication.getInstance().getAccountData().getGradeId()
						!=QuavodorApplication.getInstance().getLoggedoutGrade().getId()){
					// The close broadcast also reaches this activity's own receiver, which
					// finishes it.
					finishPreviousActivities();
					openActivity(TextbooksActivity.class, null);
				}else {
					if(getIntent().getExtras().getBoolean("ischapterclicked",false)){
						setResult(CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED);
						
					}else {openActivity(TextbooksActivity.class, null);}
					
				}
				}else {openActivity(TextbooksActivity.class, null);}
				
				Map<String, Object> eventValue = new HashMap<String, Object>();
				   eventValue.put("af_login", "fb_mobile_login");
				   AppsFlyerLib.trackEvent(this, "af_login", eventValue);
				finish();


			}else {

				// Reached for any other tag, or for a link, me or rewards reply that is null or
				// not succeeded. Closing the session is wrapped because getActiveSession can
				// return null, and any exception here is ignored.
				try {
					Session.getActiveSession().closeAndClearTokenInformation();
				} catch (Exception e) {

				}

				if(appData != null)
				{
					showLongToast(appData.getErrorMessage());
					// Only a failed link step logs out; a failed me or rewards reply just shows
					// the message.
					if(requestTag.equals(RequestTagConstant.FB_ACCOUNT_LINK)){
						logout(registrationManager);
					}


				}

				hideProgressDialog();

			}
	}


	private void logout(final UserManager mManager) {

		mManager.logout();
	}
	/**
	 * Sends the close-screens action through the local broadcast manager; this activity's own
	 * receiver finishes on it, as may other screens listening for that action.
	 */
	private void finishPreviousActivities() {

		Intent intent = new Intent();
		intent.setAction("com.meritnaton.ACTION_CLOSE_SCREENS");		
		LocalBroadcastManager.getInstance(this)
		.sendBroadcast(intent);

	}
	@Override
	public void onInternalServerError(String errorMessage, String requestTag) {

		// A null message skips the toast but still hides the dialog.
		if(errorMessage != null){
			showLongToast(errorMessage);
		}
		hideProgressDialog();
	}

	@Override
	public void onAPIParsingException(JSONException e, String requestTag) {
		showLongToast("Sorry! Something went wrong. Please try again later.");
		hideProgressDialog();
		hideProgressDialog();
	}
	private void fbConnect() {
		ed_password.clearFocus();
		Utils.hideKeyboardOnLeavingScreen(FbConnectActivity.this, ed_username);
		// The name is checked before the password; when either check fails, this method does
		// nothing more and no request is sent.
		if (!FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(this, ed_username, "Name field is empty")) {

		} else if (!FormValidatorBuilder.buildAppFormValidator(this).isRegistrationPasswordValid(this, ed_password)) {

		}else {
			showProgressDialog("Connecting...", null);
			// The typed credentials are written into fb_data, so the link request carries them
			// together with the Facebook profile.
			fb_data.setPassword(ed_password.getText().toString());
			fb_data.setUserName(ed_username.getText().toString());
			
			// A new manager is made for each attempt and becomes the one used by the follow-up
			// requests in onAPIResponse.
			registrationManager = new UserManager(new UserApiParser(),FbConnectActivity.this);
			registrationManager.doFbAccountConnectMNAccount(RequestTagConstant.FB_ACCOUNT_LINK, fb_data);
			
		}
	}
	
	
}
