/*
 * Shows the email-and-password login form inside SignUpLoginDialogActivity, with a clear button on
 * each field. On submit it validates the fields and sends a login request. It then handles a chain
 * of responses in onAPIResponse. A successful login, tagged REGISTRATION, stores the user id and
 * account, then starts a rewards request tagged "REWARDS_AND_BADGES" and an ad-config request
 * tagged "request_tag_config". When the rewards response arrives, the fragment saves the profile,
 * hides the progress dialog and decides where to navigate. The code casts getActivity() to
 * SignUpLoginDialogActivity in several places, so this fragment needs that activity as its host.
 * registrationManager is created in login() and reused by the response handler, so login must run
 * before any of these responses arrive.
 */
package com.quavodor.ncert.modules.user.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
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
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginFragment extends Fragment implements OnAPIResponseListener {
    
    private static final String TAG = LoginFragment.class.getSimpleName(); 
    private EditText ed_username;
    private EditText ed_password;
    private TextView tv_forgetpassword;
    private LinearLayout ll_clearusername, ll_clearpassword;
    private Button btn_signin;
    private AnalyticManager analyticManager;
    /**
     * Null until login() runs. onAPIResponse uses it for the REGISTRATION and rewards responses,
     * so both depend on a login having been sent from this fragment.
     */
    private UserManager registrationManager;
    protected boolean isResumed;

    /**
     * Passes an empty arguments bundle; the fragment reads no arguments.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent is passed only for layout params; the fragment manager attaches the view
        // itself.
        final View view = inflater.inflate(R.layout.dialog_signin, container, false);
        // Must be built before trackUserActivity, which uses this field.
        analyticManager = new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback());
        initializeUi(view);
        setListeners();
        setOnEditorListener();
        trackUserActivity();
        ((BaseActivity) getActivity()).sendScreenView("login");

        // Pre-fills the username field with the stored account's email, if an account is stored.
        if (QuavodorApplication.getInstance().getAccountData() != null) {
            ed_username.setText(QuavodorApplication.getInstance().getAccountData().getEmail());
        }
        return view;
    }

    private void trackUserActivity() {
        analyticManager.trackUserActivity("Login Screen",null, null);
    }

    private void initializeUi(View view) {
        ed_username = (EditText) view.findViewById(R.id.ed_name);
        ed_password = (EditText) view.findViewById(R.id.ed_password);
        ll_clearusername = (LinearLayout) view.findViewById(R.id.ll_clearusername);
        ll_clearpassword = (LinearLayout) view.findViewById(R.id.ll_clearpassword);
        btn_signin = (Button) view.findViewById(R.id.btn_signin);
        tv_forgetpassword = (TextView) view.findViewById(R.id.tv_forgetpassword);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing focus fires the focus listeners with hasFocus false, which hides both clear
        // buttons when the form starts.
        clearFocus();
    }

    private void clearFocus() {
        ed_username.clearFocus();
        ed_password.clearFocus();
    }

    private void setOnEditorListener() {
        ed_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Starts a login when the keyboard's Done action is pressed, or when an Enter key
                // event arrives with IME_NULL. Whatever the action, the keyboard is then hidden.
                // Returning false lets the default editor handling run too.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        ||
                        ((actionId == EditorInfo.IME_NULL) && (event != null))
                                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    login();
                }
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

    }


    private void setListeners() {
        // The clear button shows only while the field has text. For example, typing "a" shows it,
        // and deleting that last character hides it again.
        ed_username.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ed_username.getText().toString().length() > 0) {
                    ll_clearusername.setVisibility(View.VISIBLE);
                } else {
                    ll_clearusername.setVisibility(View.GONE);
                }
            }

        });
        ed_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The button shows only when the field is focused and non-empty, so leaving the
                // field hides it even if it still has text.
                if (hasFocus && ed_username.getText().toString().length() > 0) {

                    ll_clearusername.setVisibility(View.VISIBLE);

                } else {

                    ll_clearusername.setVisibility(View.GONE);
                }
            }
        });
        // Same visibility rule as the username field, applied to the password and its clear
        // button.
        ed_password.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ed_password.getText().toString().length() > 0) {
                    ll_clearpassword.setVisibility(View.VISIBLE);
                } else {
                    ll_clearpassword.setVisibility(View.GONE);
                }
            }

        });
        ed_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ed_password.getText().toString().length() > 0) {
                    ll_clearpassword.setVisibility(View.VISIBLE);
                } else {
                    ll_clearpassword.setVisibility(View.GONE);
                }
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

        // The "Login" tracking event is sent on every tap, even when validation inside login()
        // fails and no request goes out.
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
                ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Login_Popup", "Login", "Login");
            }

        });
        tv_forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignUpLoginDialogActivity) getActivity()).openActivity(ForgotPasswordActivity.class, null);
                ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Login_Popup", "Email_Login", "Forgot_Password");
            }
        });
    }

    /**
     * The validators run in order with &&, so the password check runs only if the username is not
     * blank. If both pass, the method shows the progress dialog, builds an email-type AccountData
     * and sends the login request. The three tracking events are sent only on that valid path.
     */
    private void login() {
        ed_password.clearFocus();
        Utils.hideKeyboardOnLeavingScreen(getActivity(), ed_username);
        if (FormValidatorBuilder.buildAppFormValidator(getActivity())
                .isNotBlank(getActivity(),
                        ed_username, "Name field is empty") &&
                FormValidatorBuilder.buildAppFormValidator(getActivity())
                        .isRegistrationPasswordValid(getActivity(),
                                ed_password)) {
            AccountData accountData;
            accountData = new AccountData();
            ((SignUpLoginDialogActivity) getActivity()).showProgressDialog("logging in...", null);
            accountData.setApiType(CommonConstant.LOGIN_API_TYPE.EMAIL);
            accountData.setPassphrase(ed_password.getText().toString());
            accountData.setEmail(ed_username.getText().toString());
            // The stored user is cleared before the request is sent, whatever the request's
            // outcome.
            QuavodorApplication.getInstance().deleteUser();
            registrationManager = new UserManager(new UserApiParser(), this);
            // Login is sent under the REGISTRATION tag, and onAPIResponse uses that tag to
            // recognise the login result.
            registrationManager.doLogin(RequestTagConstant.REGISTRATION,
                    accountData);
            ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Login_Popup", "Email_Login", "Email");
            ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Login_Popup", "Email_Login", "Password");
            ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Login_Popup", "Email_Login", "Login");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any keyboard left open when the fragment comes back into view.
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(ed_username.getWindowToken(), 0);
        ed_username.clearFocus();
        isResumed = true;
    }

    /**
     * A null result is ignored. For successes, the handler branches on the request tag. For
     * failures, ad-config errors are dropped silently; any other tag hides the progress dialog and
     * shows the server's error message.
     */
    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        if (data != null) {
            if (data.isSucceeded()) {
                if (requestTag.equals(RequestTagConstant.REGISTRATION)) {
                    // For this tag the response object is the account itself, so it can be stored
                    // directly.
                    AccountData accountData = (AccountData) data;
                    SharedPrefUtils.putUserId(accountData.getQuavodorUserID());
                    registrationManager.saveDataOrUpdateRegisterData(accountData);

                    // Chains the second request on the same manager. Its result returns here under
                    // the "REWARDS_AND_BADGES" tag, and that branch closes the progress dialog.
                    registrationManager.doUserRewardsCall("REWARDS_AND_BADGES",
                            accountData.getQuavodorUserID());
                    // The ad-config request also reports to this fragment, which stores the result
                    // in the branch below.
                    final NcertSolutionManager ncertSolutionManager = new NcertSolutionManager(
                            new NcertSoutionParser(), this);
                    ncertSolutionManager.getADConfig("request_tag_config");

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_login", "af_login");
                    // Reports a login event to AppsFlyer; the event value map has one entry.
                    AppsFlyerLib.trackEvent(getActivity(), "af_login", eventValue);

                } else if (requestTag.equals("REWARDS_AND_BADGES")) {
                    // The rewards response carries profile data. It is saved, and then both the
                    // account and the profile are reloaded through the manager.
                    UserProfileData profileData = (UserProfileData) data;
                    registrationManager.saveDataOrUpdateProfileData(profileData);
                    registrationManager.setAccountData();
                    registrationManager.setProfileData();
                    ((SignUpLoginDialogActivity) getActivity()).hideProgressDialog();
                    if (QuavodorApplication.getInstance().getLoggedoutGrade() != null) {
                        // Compares the stored account's grade with the grade chosen while logged
                        // out. For example, if the logged-out grade is 7 and the account grade is
                        // 9, all other screens are told to close and TextbooksActivity is reopened
                        // for the new grade.
                        if (QuavodorApplication.getInstance().getAccountData().getGradeId() != QuavodorApplication.getInstance().getLoggedoutGrade().getId().intValue()) {
                            finishPreviousActivities();
                            ((SignUpLoginDialogActivity) getActivity()).openActivity(TextbooksActivity.class, null);
                            getActivity().finish();
                        } else {
                            // If the grades match and the launching intent marked a chapter click,
                            // the caller gets RESPONSE_CODE_CHAPTER_CLICKED back instead of a new
                            // textbooks screen.
                            if (getActivity().getIntent().getBooleanExtra("ischapterclicked", false)) {
                                getActivity().setResult(CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED);
                                getActivity().finish();
                            } else {
                                ((SignUpLoginDialogActivity) getActivity()).openActivity(TextbooksActivity.class, null);
                                getActivity().finish();
                            }
                        }

                    } else {
                        ((BaseActivity) getActivity())
                                .openActivity(TextbooksActivity.class,
                                        null);
                        getActivity().finish();
                    }


                } else if (requestTag.equals("request_tag_config")) {

                    if (data != null && data.isSucceeded()) {
                        // Stores the ad configuration app-wide, where other screens can read it.
                        AdConfig adConfig = (AdConfig) data.getData();
                        QuavodorApplication.getInstance().setAdconfig(adConfig);
                    }
                }

            } else if (!requestTag.equals("request_tag_config")) {
                ((BaseActivity) getActivity()).hideProgressDialog();
                ((BaseActivity) getActivity()).showLongToast(data.getErrorMessage());
                if (requestTag.equals(RequestTagConstant.REGISTRATION)) {

                } else if (requestTag.equals("REWARDS_AND_BADGES")) {

                }

            }
        }
    }

    /**
     * Sends the close-screens action through LocalBroadcastManager, so every screen that
     * registered a receiver for it finishes, such as ForgotPasswordActivity.
     */
    private void finishPreviousActivities() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
    }

    /**
     * Hides the progress dialog first so the user is not left waiting, then shows the server's
     * message.
     */
    @Override
    public void onInternalServerError(String msg, String requestTag) {
        ((SignUpLoginDialogActivity) getActivity()).hideProgressDialog();
        ((SignUpLoginDialogActivity) getActivity()).showLongToast(msg);

    }

    /**
     * The exception's own text is not shown; a fixed message is shown instead.
     */
    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        ((SignUpLoginDialogActivity) getActivity()).hideProgressDialog();
        ((SignUpLoginDialogActivity) getActivity()).showLongToast("Something went wrong");
    }
}
