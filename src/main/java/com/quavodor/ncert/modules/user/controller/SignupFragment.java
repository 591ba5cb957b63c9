/*
 * Drives an email sign-up form inside a fragment. It checks name, email, password, mobile number
 * and class, plus a six-character area pin code when the server reports the current country as
 * India, then registers the account through UserManager. Country detection starts when the view is
 * created and decides whether the pin code step runs, while the class and country pickers report
 * back through onActivityResult. Replies to this fragment's own requests arrive in onAPIResponse,
 * keyed by request tag, which chains registration into a rewards call and an ad-config request and
 * then routes to the textbooks screen. A progress dialog opened before a request is closed in the
 * matching reply or error callback.
 */
package com.quavodor.ncert.modules.user.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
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
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.data.ISDCountryCode;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the API listener for the pin code check, registration, rewards and ad-config requests,
 * so every one of those replies lands in this class's three callback methods and must be told
 * apart by request tag.
 */
public class SignupFragment extends Fragment implements OnAPIResponseListener {

    private static final String TAG = "SignupFragment";

    /**
     * Request code for the country picker; it has to differ from the grade codes 2 and 3 so
     * onActivityResult can route the result.
     */
    private final int PICK_COUNTRY = 2585;
    private EditText ed_name;
    private EditText ed_email;
    private EditText ed_password;
    private EditText ed_mobile;
    private EditText et_pin_code;
    private LinearLayout ll_nameclear;
    private LinearLayout ll_emailclear;
    private LinearLayout ll_passwordclear;
    private LinearLayout ll_mobileclear;
    private RelativeLayout rl_classselector;
    private TextView tv_class;
    private Button btn_signup;
    private RelativeLayout rl_pin_code;
    private LinearLayout ll_pin_code_clear;
    private TextView tv_country_code;
    private ImageView isd_arrow;

    /**
     * Only forwarded to in onDestroy; nothing shown here assigns it, which is why that call is
     * null-guarded.
     */
    private UiLifecycleHelper uiHelper;
    private boolean fbButtonClicked;
    /**
     * Chosen class, set either from the logged-out grade in initializeUi or from the class picker
     * result; register reads its id for the account.
     */
    private Grade grade;
    /**
     * Kept as a field because the REWARDS_AND_BADGES reply reuses the same manager instance that
     * sent the registration to save profile data.
     */
    private UserManager registrationManager;
    /**
     * Default country shown until the server lookup or the picker replaces it; its dial code is
     * what register sends as the ISD value.
     */
    private ISDCountryCode selectedCountry = new ISDCountryCode("India", "+91", "IN");
    private AnalyticManager analyticManager;
    protected boolean isResumed = false;
    private final List<String> EMAIL_PERMISSIONS = Arrays.asList(new String[]{"email"});

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read anywhere in this
     * class.
     */
    public static SignupFragment newInstance() {
        SignupFragment fragment = new SignupFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The analytics manager must exist before trackUserActivity below, which uses it straight
        // away.
        analyticManager = new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback());

        final View view = inflater.inflate(R.layout.dialog_signup, container,
                false);
        // Views are looked up first so that setUpListeners and fillCountry can use the fields.
        initializeUi(view);
        setUpListeners();
        trackUserActivity();
        ((BaseActivity)getActivity()).sendScreenView("signup");
        // Shows the default dial code at once, because initCountry only updates it after its
        // asynchronous reply arrives.
        fillCountry(selectedCountry);
        initCountry();
        return view;
    }

    /**
     * Routes picker results: request codes 2 and 3 both carry a serializable "grade" extra,
     * PICK_COUNTRY carries "selected_country", and any other code is handed to the active Facebook
     * session so its login flow can finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
            case 3:
                // A cancelled class picker returns no intent, so the shown class and the grade
                // field stay unchanged.
                if(data != null) {
                    grade = (Grade) data.getSerializableExtra("grade");
                    tv_class.setText(grade.getName());
                }

                break;
            // Only RESULT_OK replaces the country; backing out of the picker keeps the previous
            // selection.
            case PICK_COUNTRY:
                if (resultCode == Activity.RESULT_OK) {
                    selectedCountry = (ISDCountryCode) data.getSerializableExtra("selected_country");
                    fillCountry(selectedCountry);
                }
                break;
            default:
                Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Decides in signUp whether a pin code is required. It stays false until initCountry's reply
     * arrives, so a submit made before that goes straight to register without a pin code check.
     */
    private boolean isCurrentCountryIndia = false;

    /**
     * Asks the server for the device's current country through a separate listener, so its replies
     * never reach this fragment's onAPIResponse. Server and parsing errors are ignored, which
     * leaves the India default and a false flag.
     */
    private void initCountry() {
        new UserManager(new UserApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                // A failed reply changes nothing at all, not even the shown dial code.
                if (appData != null && appData.isSucceeded()) {
                    CountryData countryData = (CountryData) appData;
                    String countryCode = countryData.getCountryCode();
                    // Only a two-letter code is used; for example "in" or "IN" sets the India
                    // flag, while an empty or three-letter value skips both the flag update and
                    // the list search.
                    if (!TextUtils.isEmpty(countryCode) && countryCode.length() == 2) {
                        if (countryCode.equalsIgnoreCase("in")) {
                            isCurrentCountryIndia = true;
                        } else {
                            isCurrentCountryIndia = false;
                        }
                        // Scans the full country list without stopping early, so if several
                        // entries share the code the last one wins; if none matches,
                        // selectedCountry keeps its previous value.
                        List<ISDCountryCode> isdCountryCodes = Utils.getCountryCodeList(getActivity());
                        for (int i = 0; i < isdCountryCodes.size(); i++) {
                            ISDCountryCode isdCountryCode = isdCountryCodes.get(i);
                            if (countryCode.equalsIgnoreCase(isdCountryCode.getCountryCode())) {
                                selectedCountry = isdCountryCode;
                            }
                        }
                    }
                    // Runs on every successful reply, even when the code was rejected, so the
                    // label is refreshed from whatever selection is current.
                    fillCountry(selectedCountry);
                }
            }

            @Override
            public void onInternalServerError(String errorMessage, String requestTag) {

            }

            @Override
            public void onAPIParsingException(JSONException exception, String requestTag) {

            }
        }).getCurrentCountryDetail("GET_CURRENT_COUNTRY_DETAIL");
    }

    private void trackUserActivity() {
        analyticManager.trackUserActivity("Signup Screen", null, null);
    }

    /**
     * Besides binding views, it pre-fills the class from the grade chosen while logged out, so a
     * user who already picked a class does not have to choose it again.
     */
    private void initializeUi(View view) {
        ed_name = (EditText) view.findViewById(R.id.ed_name);
        ed_email = (EditText) view.findViewById(R.id.ed_email);
        ed_password = (EditText) view.findViewById(R.id.ed_pass);
        ed_mobile = (EditText) view.findViewById(R.id.ed_mobile);
        ll_nameclear = (LinearLayout) view.findViewById(R.id.ll_nameclear);
        ll_emailclear = (LinearLayout) view.findViewById(R.id.ll_emailclear);
        ll_passwordclear = (LinearLayout) view.findViewById(R.id.ll_passwordclear);
        ll_mobileclear = (LinearLayout) view.findViewById(R.id.ll_mobileclear);
        rl_classselector = (RelativeLayout) view.findViewById(R.id.rl_classselector);
        isd_arrow = (ImageView) view.findViewById(R.id.isd_arrow);
        rl_pin_code = (RelativeLayout) view.findViewById(R.id.rl_pin_code);
        et_pin_code = (EditText) view.findViewById(R.id.et_pin_code);
        ll_pin_code_clear = (LinearLayout) view.findViewById(R.id.ll_pin_code_clear);
        tv_class = (TextView) view.findViewById(R.id.tv_class);
        btn_signup = (Button) view.findViewById(R.id.btn_signup);
        tv_country_code = (TextView) view.findViewById(R.id.tv_country_code);

        if(QuavodorApplication.getInstance().getLoggedoutGrade()!=null)
        {
            grade = QuavodorApplication.getInstance().getLoggedoutGrade();
            tv_class.setText(grade.getName());
        }

        // Tapping the dial code opens the same picker as openCountryPicker, with the same request
        // code.
        tv_country_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PickCountryActivity.class);
                startActivityForResult(intent, PICK_COUNTRY);
            }
        });
    }

    /**
     * Public View-argument variant of the country picker launch; the result comes back through
     * onActivityResult under PICK_COUNTRY.
     */
    public void openCountryPicker(View v) {
        Intent intent = new Intent(getActivity(), PickCountryActivity.class);
        startActivityForResult(intent, PICK_COUNTRY);
    }

    /**
     * Clears focus on every start, so no field begins focused and no clear button shows through
     * the focus listeners.
     */
    @Override
    public void onStart() {
        super.onStart();
        clearFocus();
    }

    private void clearFocus() {
        ed_name.clearFocus();
        ed_email.clearFocus();
        ed_password.clearFocus();
        ed_mobile.clearFocus();
        et_pin_code.clearFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHelper != null) {
            uiHelper.onDestroy();
        }
    }

    /**
     * Shows only the dial code, for example "+91" for the default India entry, and makes the
     * dropdown arrow visible.
     */
    private void fillCountry(ISDCountryCode isdCountryCode) {
        tv_country_code.setText(isdCountryCode.getCountryDialCode());
        isd_arrow.setVisibility(View.VISIBLE);
    }

    /**
     * Submit path. The validators are chained with &&, so checking stops at the first failing
     * field, in this order: name not blank, email, password, mobile, name format. The class label
     * is then checked, followed by the India pin code step or direct registration.
     */
    private void signUp() {
        // Hides the keyboard before any validation message appears, using ed_name as the window
        // anchor.
        Utils.hideKeyboardOnLeavingScreen(getActivity(), ed_name);
        if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isNotBlank(getActivity(), ed_name, "Name field is empty")
                &&
                FormValidatorBuilder.buildAppFormValidator(getActivity()).isEmailIdValid(getActivity(), ed_email)
                &&
                FormValidatorBuilder.buildAppFormValidator(getActivity()).isRegistrationPasswordValid(getActivity(), ed_password)
                &&
                FormValidatorBuilder.buildAppFormValidator(getActivity()).isMobileNumberValid(getActivity(), ed_mobile)
                &&
                FormValidatorBuilder.buildAppFormValidator(getActivity()).isNameValid(getActivity(), ed_name)) {
            // The label counts as unset when it is empty or still reads "Select Class" in any
            // letter case.
            if (tv_class.getText().toString().isEmpty() || tv_class.getText().toString().equalsIgnoreCase("Select Class")) {
                ((SignUpLoginDialogActivity) getActivity()).showLongToast("Select your class");
            } else {
                // For India the pin code is checked locally first and then on the server; register
                // only runs later, when the VALIDATE_PINCODE reply in onAPIResponse reports it
                // valid.
                if (isCurrentCountryIndia) {
                    String pincode = et_pin_code.getText().toString().trim();
                    if (isPinCodeValid(pincode)) {
                        ((SignUpLoginDialogActivity) getActivity()).showProgressDialog("Please wait ...", null);
                        new UserManager(new UserApiParser(), this).validatePinCode("VALIDATE_PINCODE", pincode);
                    }
                } else {
                    // Outside India no pin code is required, although register still sends one if
                    // the user typed it.
                    register();
                }
            }
        }
    }

    /**
     * Checks only the length of the already trimmed text, not whether it is digits. For example ""
     * shows the required message, "4000" shows the six-digit message, and "400001" passes.
     */
    private boolean isPinCodeValid(String pinCode) {
        boolean isValid = true;
        // Any failure moves focus back to the pin field so the user can correct it.
        if (pinCode.length() != 6) {
            isValid = false;
            if (pinCode.length() == 0) {
                Toast.makeText(getActivity(), "Area Pin Code required", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Invalid Pin Code, 6 digit required", Toast.LENGTH_LONG).show();
            }
            et_pin_code.requestFocus();
        }
        return isValid;
    }

    /**
     * Builds the account from the trimmed form fields and sends the registration request. The
     * progress dialog opened here stays up through the chained rewards call and is closed in the
     * REWARDS_AND_BADGES reply or in an error callback.
     */
    private void register() {
        ((SignUpLoginDialogActivity) getActivity()).showProgressDialog("Registering...", null);
        AccountData accountData = new AccountData();
        accountData.setName(ed_name.getText().toString().trim());
        accountData.setEmail(ed_email.getText().toString().trim());
        accountData.setPassphrase(ed_password.getText().toString().trim());
        accountData.setApiType(CommonConstant.LOGIN_API_TYPE.EMAIL);
        accountData.setIsd(tv_country_code.getText().toString().trim());
        // Assumes grade has been set; signUp only gets here once the class label shows a chosen
        // class.
        accountData.setGradeId(grade.getId());
        accountData.setNumber(ed_mobile.getText().toString().trim());
        // ISD is set twice; this second value, the selected country's dial code, is the one that
        // stays.
        accountData.setIsd(selectedCountry.getCountryDialCode());


        String pinCode = et_pin_code.getText().toString().trim();

        // The pin code is attached only when non-empty, so users outside India who leave it blank
        // send none.
        if (!TextUtils.isEmpty(pinCode))
            accountData.setAreaPinCode(pinCode);
        MLog.d(TAG, accountData.toString());
        // Removes the locally stored user before the new registration result is saved.
        QuavodorApplication.getInstance().deleteUser();//For deleting old account

        // The fragment is the listener, so the reply comes back to onAPIResponse tagged
        // RequestTagConstant.REGISTRATION.
        registrationManager = new UserManager(new UserApiParser(), this);
        registrationManager.doRegister(RequestTagConstant.REGISTRATION, accountData);
        ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Signup_Popup", "Email_Registration", "Name");
        ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Signup_Popup", "Email_Registration", "Email");
        ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Signup_Popup", "Email_Registration", "Password");
        ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Signup_Popup", "Email_Registration", "Mobile_No");
        ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Signup_Popup", "Email_Registration", "Select_Class");
        ((SignUpLoginDialogActivity) getActivity()).sendTrackingEvent("Signup_Popup", "Email_Registration", "Signup");
    }

    /**
     * Sends an in-process local broadcast with this action; any screens registered for it are
     * expected to close, so the textbooks screen opened next becomes the new task root.
     */
    private void finishPreviousActivities() {
        String ACTION_CLOSE_SCREENS = "com.meritnaton.ACTION_CLOSE_SCREENS";
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_CLOSE_SCREENS);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                broadcastIntent);
    }

    /**
     * Each text field gets the same pair of listeners and a clear button. Typing shows the button
     * when the field has text, focus shows it only when the field is focused and non-empty, and
     * losing focus hides it.
     */
    private void setUpListeners() {
        // Fires on every edit without checking focus, so programmatic changes also toggle the
        // button; clearing the text to length 0 hides it.
        ed_name.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (ed_name.getText().toString().length() > 0) {
                    ll_nameclear.setVisibility(View.VISIBLE);
                } else {
                    ll_nameclear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Losing focus always hides the clear button, even when the field still has text.
        ed_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ed_name.getText().toString().length() > 0) {
                    ll_nameclear.setVisibility(View.VISIBLE);
                } else {
                    ll_nameclear.setVisibility(View.GONE);
                }
            }
        });

        et_pin_code.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_pin_code.getText().toString().length() > 0) {
                    ll_pin_code_clear.setVisibility(View.VISIBLE);
                } else {
                    ll_pin_code_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_pin_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && et_pin_code.getText().toString().length() > 0) {
                    ll_pin_code_clear.setVisibility(View.VISIBLE);
                } else {
                    ll_pin_code_clear.setVisibility(View.GONE);
                }
            }
        });

        // Clearing the text triggers the pin code text listener, which then hides this button.
        ll_pin_code_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_pin_code.getText().clear();
            }
        });

        ed_email.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (ed_email.getText().toString().length() > 0) {
                    ll_emailclear.setVisibility(View.VISIBLE);
                } else {
                    ll_emailclear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ed_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ed_email.getText().toString().length() > 0) {
                    ll_emailclear.setVisibility(View.VISIBLE);
                } else {
                    ll_emailclear.setVisibility(View.GONE);
                }
            }
        });

        ed_mobile.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (ed_mobile.getText().toString().length() > 0) {
                    ll_mobileclear.setVisibility(View.VISIBLE);
                } else {
                    ll_mobileclear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ed_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ed_mobile.getText().toString().length() > 0) {
                    ll_mobileclear.setVisibility(View.VISIBLE);
                } else {
                    ll_mobileclear.setVisibility(View.GONE);
                }
            }
        });

        ed_password.addTextChangedListener(new EditTextWithDeleteButton.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (ed_password.getText().toString().length() > 0) {
                    ll_passwordclear.setVisibility(View.VISIBLE);
                } else {
                    ll_passwordclear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ed_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ed_password.getText().toString().length() > 0) {
                    ll_passwordclear.setVisibility(View.VISIBLE);
                } else {
                    ll_passwordclear.setVisibility(View.GONE);
                }
            }
        });

        // Clearing the text leaves the field empty, and the text listener then hides this clear
        // button.
        ll_nameclear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ed_name.getText().clear();

            }
        });

        ll_passwordclear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ed_password.getText().clear();

            }
        });

        ll_mobileclear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ed_mobile.getText().clear();

            }
        });

        ll_emailclear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ed_email.getText().clear();

            }
        });

        // Opens the class picker with request code 3, whose serializable "grade" extra
        // onActivityResult reads back.
        rl_classselector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ClassSelectActivity.class);
                startActivityForResult(intent, 3); // 3 request code for Grade
            }
        });
        // The only path into signUp; every validation and request starts from this button.
        btn_signup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    /**
     * On every resume the soft keyboard is hidden and the name field loses focus, so returning
     * from a picker does not reopen the keyboard.
     */
    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        // Any view in the window could supply the token; ed_name is used because it always exists
        // after onCreateView.
        mgr.hideSoftInputFromWindow(ed_name.getWindowToken(), 0);
        ed_name.clearFocus();
    }

    /**
     * Central reply handler for the REGISTRATION, REWARDS_AND_BADGES, VALIDATE_PINCODE and
     * request_tag_config tags. A null reply is ignored. A failed reply shows its error for every
     * tag except the ad-config one, which fails silently because no progress dialog was opened for
     * it.
     */
    @Override
    public void onAPIResponse(AppData responseData, String requestTag) {
        if (responseData != null) {
            if (responseData.isSucceeded()) {
                // Step one of the chain: store the new user id, save the account, then fire the
                // rewards and ad-config requests whose replies come back here under their own
                // tags.
                if (requestTag.equals(RequestTagConstant.REGISTRATION)) {
                    AccountData accountData = (AccountData) responseData;
                    SharedPrefUtils.putUserId(accountData.getQuavodorUserID());
                    // Uses the same manager that sent the registration; the REWARDS_AND_BADGES
                    // branch reuses it after this call.
                    registrationManager.saveDataOrUpdateRegisterData(accountData);
                    registrationManager.doUserRewardsCall("REWARDS_AND_BADGES", accountData.getQuavodorUserID());
                    // The ad-config request runs alongside the rewards call and does not block
                    // navigation; its result only updates the application's ad config.
                    NcertSolutionManager ncertSolutionManager = new NcertSolutionManager(new NcertSoutionParser(), this);
                    ncertSolutionManager.getADConfig("request_tag_config");
                    // Reports the completed registration to the AppsFlyer library under the
                    // af_complete_registration event name.
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_complete_registration", "af_registration_method");
                    AppsFlyerLib.trackEvent(getActivity(), "af_complete_registration", eventValue);
                } else if (requestTag.equals("REWARDS_AND_BADGES")) {
                    if (responseData != null && responseData.isSucceeded()) {
                        UserProfileData userProfileData = (UserProfileData) responseData;
                        // Profile data is saved before setAccountData and setProfileData run, and
                        // the account's grade is read from the application below, so this order
                        // matters for the grade comparison.
                        registrationManager.saveDataOrUpdateProfileData(userProfileData);
                        registrationManager.setAccountData();
                        registrationManager.setProfileData();

                        ((SignUpLoginDialogActivity) getActivity()).hideProgressDialog();
                        // Navigation after signup: with no logged-out grade the user always goes
                        // to the textbooks screen; otherwise the result depends on whether the
                        // registered class matches that grade.
                        if(QuavodorApplication.getInstance().getLoggedoutGrade()!=null)
                        {
                            int gradeId = QuavodorApplication.getInstance().getAccountData().getGradeId();
                            int loggedOutGradeId = QuavodorApplication.getInstance().getLoggedoutGrade().getId();
                            // A different class means any open screens belong to the old grade, so
                            // they are closed through the broadcast before the textbooks screen
                            // opens.
                            if(gradeId!=loggedOutGradeId)
                            {
                                finishPreviousActivities();
                                ((SignUpLoginDialogActivity)getActivity()).openActivity(TextbooksActivity.class,null);
                                getActivity().finish();
                            }
                            else
                            {
                               // Same class: when the caller started signup from a chapter tap,
                               // the activity returns RESPONSE_CODE_CHAPTER_CLICKED to that caller
                               // instead of opening a new screen.
                               if(getActivity().getIntent().getBooleanExtra("ischapterclicked",false))
                               {
                                   getActivity().setResult(CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED);
                                   getActivity().finish();
                               }
                               else
                               {
                                   ((SignUpLoginDialogActivity)getActivity()).openActivity(TextbooksActivity.class,null);
                                   getActivity().finish();
                               }

                            }
                        }
                        else
                        {

                            ((BaseActivity)getActivity()).openActivity(TextbooksActivity.class,null);
                            // The dialog activity is finished in every navigation branch, so the
                            // back button does not lead to the signup form again.
                            getActivity().finish();
                        }

                        // Success is tracked only after the rewards step; the false argument here
                        // is the counterpart of true in the failure tracking below.
                        analyticManager.trackUserActivity("Signup Screen", null, null, "USER_REGISTER", false, null, null);
                    }
                } else if (requestTag.equals("VALIDATE_PINCODE")) {
                    ((BaseActivity) getActivity()).hideProgressDialog();
                    // The server's answer for the pin code is a Boolean payload; true continues
                    // into register, which opens its own progress dialog.
                    boolean isPinValid = (Boolean) responseData.getData();
                    if (isPinValid) {
                        register();
                    } else {
                        Toast.makeText(getActivity(), "Invalid area pin code", Toast.LENGTH_LONG).show();
                        et_pin_code.requestFocus();
                    }
                }else if(requestTag.equals("request_tag_config")){
                    // The ad config is stored on the application for later use; no dialog or
                    // message is involved.
                    if (responseData != null && responseData.isSucceeded()) {
                        AdConfig adConfig = (AdConfig) responseData.getData();
                        QuavodorApplication.getInstance().setAdconfig(adConfig);
                    }

                }
            } else if (!requestTag.equals("request_tag_config")) {
                ((BaseActivity) getActivity()).hideProgressDialog();
                ((BaseActivity) getActivity()).showLongToast(responseData.getErrorMessage());
                // Failure tracking, with the error code and message, covers only the registration
                // and rewards steps; a failed pin code check shows its message but is not tracked.
                if (requestTag.equals(RequestTagConstant.REGISTRATION) || requestTag.equals("REWARDS_AND_BADGES"))
                    analyticManager.trackUserActivity("Signup Screen", null, null, "USER_REGISTER", true, String.valueOf(responseData.getErrorCode()),
                            responseData.getErrorMessage());
            }
        }
    }

    /**
     * Called for any tag, including the background ad-config request, so even that failure closes
     * the dialog and shows the server's message.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {

        ((BaseActivity) getActivity()).hideProgressDialog();
        ((BaseActivity) getActivity()).showLongToast(errorMessage);

    }

    /**
     * Parse failures for any tag close the dialog and show a generic message instead of the
     * exception text.
     */
    @Override
    public void onAPIParsingException(JSONException parseException, String requestTag) {
        ((BaseActivity) getActivity()).hideProgressDialog();
        ((BaseActivity) getActivity()).showLongToast("Something went wrong");

    }
}
