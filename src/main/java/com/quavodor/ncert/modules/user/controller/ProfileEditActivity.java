/*
 * Lets the user edit one profile field: the field is chosen by the clicked-row id in the launching
 * intent's extras, and initUi inflates a mobile, password, class-spinner or plain-text editor into
 * the container. Saving, from the Save controls or the keyboard's Done action, goes through
 * validateAndSaveUserProfileData. It branches on editingViewId, updates the locally stored profile
 * through UserManager and sends a request with a tag. UserManager reports back through
 * onAPIResponse, which uses that tag to fill the grade spinner or to finish the edit in
 * updateProfile. updateProfile broadcasts a profile update, opens the next screen and closes this
 * one. State shared across these steps includes editingViewId, previousValue, selectedCountry,
 * gradesList with position, passwordTosave and gradeUpdated.
 */
package com.quavodor.ncert.modules.user.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.application.validator.FormValidatorBuilder;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.solutions.controller.ChapterListActivity;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.data.ISDCountryCode;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.ProfileParser;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements OnAPIResponseListener so UserManager can deliver results to onAPIResponse keyed by
 * request tag, and passes itself to showProgressDialog as the dismissal listener.
 */
public class ProfileEditActivity extends BaseActivity implements
        OnAPIResponseListener, BaseActivity.onProgressDialogDismissListener {

    private static final String TAG = "ProfileEditActivity";
    private UserProfileData userProfile;
    private UserManager userManager;

    /**
     * Index into gradesList of the spinner's current choice; -1 means nothing selected, and a
     * class save is refused while it is negative.
     */
    private int position = -1;
    /**
     * Null until the GRADE_LIST response arrives in setgradeData; the spinner listener and the
     * class save both do nothing while it is null or empty.
     */
    private List<Grade> gradesList;
    private RelativeLayout llCancel;
    private Button btnCancel;
    private RelativeLayout llSave;
    private Button btnSave;
    private LinearLayout llViewContainer;
    private EditText edtvEditProfileItem;
    private EditText edtvEditMobile;
    /**
     * Trimmed text of the plain-text editor or the mobile field, read at save time and sent as the
     * new value.
     */
    private String dataFieldToSave;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Current value of the field, taken from the extras. It is the initial editor text, the
     * reference for the cancel check and the grade name used to preselect the spinner.
     */
    private String itemText;
    /**
     * When present, a finished save reopens ChapterListActivity with this object instead of
     * returning to the profile settings screen.
     */
    private Serializable textbookObj;
    /**
     * Resource id of the profile row that opened this screen; it chooses the layout in initUi, the
     * branch in validateAndSaveUserProfileData and whether fillCountry touches the country views.
     */
    private int editingViewId;
    /**
     * Value before editing; the text watchers compare the typed text with it to decide whether
     * Save is enabled, and the save branches overwrite it with the stored value.
     */
    private String previousValue;
    private Spinner classSpinner;

    private EditText edtvOldPassword;
    private EditText edtvNewPassword;
    private EditText edtvConfirmPassword;

    /**
     * New password kept between sending the change request and the successful
     * UPDATE_PROFILE_PASSWORD response, when it is written into the account data.
     */
    private String passwordTosave;
    /**
     * Set to 1 after a class save so updateProfile adds the boardUpdated extra to its broadcast,
     * then reset to 0 there.
     */
    private int gradeUpdated;

    /**
     * These two views are looked up only in editMobileNumber, so they stay null on other editors;
     * fillCountry checks editingViewId before using them.
     */
    private TextView tv_country_code;
    private TextView tv_country_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so a close broadcast finishes the screen at any point of its life;
        // onDestroy removes it.
        registerReceivers();
        // The profile is loaded before getBundleExtras runs because getBundleExtras reads the ISD
        // and mobile number from it. An empty profile is created and saved when none exists, so
        // the later getters and setters always have an object.
        userManager = new UserManager(new ProfileParser(), this);
        userProfile = userManager.getUserProfile();
        if (userProfile == null) {
            userProfile = new UserProfileData();
            userManager.saveDataOrUpdateProfileData(userProfile);
        }

        // The layout is set inside initUi, which is reached only when the intent carries non-empty
        // extras.
        getBundleExtras();
        trackProfileSettingsScreen();
        sendScreenView("profile_edit");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * Each of the three actions only logs and finishes the activity. LocalBroadcastManager
     * delivers only broadcasts sent inside this app's process, such as the one updateProfile
     * sends.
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
                } else if (intent.getAction().equals(
                        "com.meritnaton.ACTION_DIFFERENT_BARRD")) {
                    MLog.e(TAG, "closed");
                    finish();
                } else if (intent.getAction().equals(
                        "com.meritnaton.ACTION_BOARD_REFRESH")) {
                    MLog.e(TAG, "closed");
                    finish();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, intentFilter);
    }

    /**
     * The null check plus clearing the field means a second call does nothing.
     */
    private void unregisterReceivers() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    public void trackProfileSettingsScreen() {
        new AnalyticManager(new AnalyticParser(),
                new AnalyticsResponseCallback()).trackUserActivity(
                "Edit Profile Screen", null, null);
    }

    /**
     * The literal string "null" and the empty string count as no ISD. Example: ISD "+91" and
     * stored mobile "+919876543210" become "9876543210" in the in-memory profile. Nothing is saved
     * here.
     */
    private void editMobNumber(UserProfileData userProfile) {

        String isdString = userProfile.getIsd();
        String mobile = userProfile.getMobileNumber();
        // strip the ISD prefix from the stored mobile number
        if(isdString != null && !isdString.equals("") && !isdString.equalsIgnoreCase("null")){
            if(mobile.contains(isdString)){
                String originalMobile = mobile.replace(isdString, "");
                userProfile.setMobileNumber(originalMobile);
            }

        }

    }

    /**
     * Copies the extras into fields and builds the editor first. If an ISD is stored, it then
     * parses ISD plus mobile with libphonenumber, using "IN" as the region when the text has no
     * leading plus, and shows the resulting country.
     */
    private void getBundleExtras() {
        getIntent();
        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null && !extrasBundle.isEmpty()) {
            int viewId = extrasBundle.getInt("clicked_profile_item_to_edit_key");
            String itemLabel = extrasBundle
                    .getString("selected_profile_item_to_edit_key");
            itemText = extrasBundle
                    .getString("selected_profile_item_to_edit_hint_key");
            textbookObj = extrasBundle.getSerializable("textbook");
            editingViewId = viewId;
            initUi(viewId, itemLabel, itemText);

            // The prefix is stripped first so that ISD plus mobile does not repeat the ISD.
            // Example: "+91" with "9876543210" parses as "+919876543210", which gives country code
            // 91.
            if (userProfile.getIsd() != null && !userProfile.getIsd().equalsIgnoreCase("null") && !userProfile.getIsd().equalsIgnoreCase("")) {
                try {
                    editMobNumber(userProfile);
                    Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(userProfile.getIsd()+userProfile.getMobileNumber(), "IN");

                    // A parse failure is thrown before any of these setters runs, so
                    // selectedCountry then keeps its earlier values.
                    selectedCountry.setCountryCode(String.valueOf(phoneNumber.getCountryCode()));
                    selectedCountry.setCountryDialCode(String.valueOf(phoneNumber.clearCountryCodeSource()));
                    selectedCountry.setCountryDialCode(userProfile.getIsd());
                    selectedCountry.setCountryName(Utils.getCountryNameFromCode(this, userProfile.getIsd()));
                } catch (NumberParseException e) {
                    MLog.e(TAG, "exception");
                }

                // Runs whether or not parsing succeeded; fillCountry shows the country only on the
                // mobile editor.
                fillCountry(selectedCountry);
            }
        }
    }

    /**
     * Fills the plain-text editor with the current value and sets previousValue to the same text,
     * so Save starts disabled. The Done key saves exactly like the Save button.
     */
    private void editProfile(int viewId, String label, String itemText) {
        TextView tvProfileItemLabel = (TextView) findViewById(R.id.tvProfileItemLabel);
        edtvEditProfileItem = (EditText) findViewById(R.id.edtvEditProfileItem);

        tvProfileItemLabel.setText(label);

        edtvEditProfileItem.setText(itemText);
        previousValue = itemText;

        // Places the cursor after the existing text so typing appends to it.
        edtvEditProfileItem.setSelection(edtvEditProfileItem.getText()
                .length());
        edtvEditProfileItem
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            validateAndSaveUserProfileData();
                            handled = true;
                        }
                        return handled;
                    }
                });
        // The watcher is attached after setText, so filling in the initial value does not fire it;
        // Save stays disabled until the user edits.
        setListeners(edtvEditProfileItem);
        // Only the hint varies by row, and the email row also gets an email input type. Rows
        // without a case, such as the user name row, keep the layout's hint.
        switch (viewId) {
            case R.id.llFirstName:
                edtvEditProfileItem.setHint(getResources().getString(
                        R.string.profile_add_first_name));
                break;
            case R.id.llLastName:
                edtvEditProfileItem.setHint(getResources().getString(
                        R.string.profile_add_last_name));
                break;
            case R.id.llEmailName:
                edtvEditProfileItem
                        .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                edtvEditProfileItem.setHint(getResources().getString(
                        R.string.profile_add_email));
                break;
            case R.id.llAlternateId:
                edtvEditProfileItem.setHint(getResources().getString(
                        R.string.profile_add_alter_id));
                break;
            case R.id.llClass:
                edtvEditProfileItem.setHint(getResources().getString(
                        R.string.profile_add_class));
                break;
        }
    }

    /**
     * The password fields are looked up inside the inflated view; validation is wired up by
     * setListenersToPasswordField and runs again in changePassword.
     */
    private void editPassword(View passwordChangeView, int viewId, String label, String hint) {

        edtvOldPassword = (EditText) passwordChangeView.findViewById(R.id.edtvOldPassword);
        edtvNewPassword = (EditText) passwordChangeView.findViewById(R.id.edtvNewPassword);
        edtvConfirmPassword = (EditText) passwordChangeView.findViewById(R.id.edtvConfirmPassword);


        setListenersToPasswordField();

    }


    /**
     * Exact, case-sensitive comparison; the first argument must be non-null, which changePassword
     * ensures for the stored password.
     */
    private boolean validatePassword(String password, String passwordComparision) {
        if (password.equals(passwordComparision)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Requests the grade list under the "GRADE_LIST" tag and shows a progress dialog until
     * onAPIResponse hides it. The spinner gets its adapter only later, in setgradeData.
     */
    private void editClass(int viewId, String label, String hint) {
        showProgressDialog("Fetching grade list from server.", this);

        // Unlike the text editors, this editor never disables Save; a class save with no loaded
        // list or selection simply returns.
        btnSave.setTextColor(Color.BLACK);

        userManager.getGradesList("GRADE_LIST");
        TextView tvProfileItemLabel = (TextView) findViewById(R.id.tvProfileItemLabel);
        tvProfileItemLabel.setText(label);

        classSpinner = (Spinner) findViewById(R.id.spinnerClass);

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (gradesList == null || gradesList.isEmpty()) {
                    return;
                }
                // The listener's position parameter hides the field, so the field is reached
                // through the outer instance; in onNothingSelected the bare name is the field
                // itself.
                ProfileEditActivity.this.position = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                position = -1;
            }
        });
    }

    /**
     * Sets the content view and binds the Save and Cancel controls that all editors share. It then
     * adds exactly one editor layout to llViewContainer, chosen by the clicked row; any row not
     * matched gets the plain-text editor.
     */
    private void initUi(int viewId, String label, String itemText) {
        setContentView(R.layout.activity_profile_edit);
        llViewContainer = (LinearLayout) findViewById(R.id.llViewContainer);
        llCancel = (RelativeLayout) findViewById(R.id.llCancel);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        llSave = (RelativeLayout) findViewById(R.id.llSave);
        btnSave = (Button) findViewById(R.id.btnSave);


        switch (viewId) {
            case R.id.llMobileNumber:
                llViewContainer.addView(View.inflate(this,
                        R.layout.e_profile_edit_mobile, null));
                editMobileNumber(viewId, label, itemText);
                break;
            case R.id.rlChangePassword:
                View passwordChangeView = View.inflate(this, R.layout.e_profile_edit_item_password, null);

                llViewContainer.addView(passwordChangeView);

                editPassword(passwordChangeView, viewId, label, itemText);
                // The keyboard is opened for the password and plain-text editors only; the mobile
                // editor and the spinner do not open it.
                Utils.showKeyboard(this);
                break;
            case R.id.llClass:
                llViewContainer.addView(View.inflate(this,
                        R.layout.e_profile_edit_item_spinner, null));
                editClass(viewId, label, itemText);
                break;
            default:
                llViewContainer.addView(View.inflate(this,
                        R.layout.e_profile_edit_item, null));
                editProfile(viewId, label, itemText);
                Utils.showKeyboard(this);
                break;
        }
    }

    /**
     * Like editProfile but for the number field and country views; Save is disabled at first and
     * its watcher also considers the chosen country.
     */
    private void editMobileNumber(int viewId, String label, String itemText) {
        TextView tvProfileItemLabel = (TextView) findViewById(R.id.tvProfileItemLabel);
        edtvEditMobile = (EditText) findViewById(R.id.edtvEditMobile);
        tv_country_code = (TextView) findViewById(R.id.tv_country_code);
        tv_country_name = (TextView) findViewById(R.id.tv_country_name);

        tvProfileItemLabel.setText(label);
        edtvEditMobile.setText(itemText);
        previousValue = itemText;

        edtvEditMobile.setSelection(edtvEditMobile.getText().length());
        edtvEditMobile
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            validateAndSaveUserProfileData();
                            handled = true;
                        }
                        return handled;
                    }
                });

        llSave.setClickable(false);
        btnSave.setClickable(false);
        edtvEditMobile.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Save is enabled when the trimmed text differs from the old value and the field is
            // non-empty, or otherwise whenever a country is chosen (code not "-1"). Example:
            // clearing the field after a country was loaded from the profile still leaves Save
            // enabled.
            public void afterTextChanged(Editable s) {
                if (!edtvEditMobile.getText().toString().trim()
                        .equals(previousValue)
                        && edtvEditMobile.getText().length() != 0) {

                    enableSaveCancelButton(true);
                } else {
                    if (!selectedCountry.getCountryCode().equals("-1")) {
                        enableSaveCancelButton(true);
                    } else {
                        enableSaveCancelButton(false);
                    }


                }
            }
        });
        edtvEditMobile.setHint(getResources().getString(
                R.string.profile_add_mobile_number));
        // Restricts the keyboard to digits; the watcher above was attached before this, after the
        // initial setText.
        edtvEditMobile.setInputType(InputType.TYPE_CLASS_NUMBER);

    }


    /**
     * Changes only the Save controls: clickability, text colour and the tick icon, black when
     * enabled and grey with the unselected colour when disabled.
     */
    private void enableSaveCancelButton(boolean isEnable) {

        if (isEnable) {


            llSave.setClickable(true);
            btnSave.setClickable(true);
            btnSave.setTextColor(Color.BLACK);

            btnSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_black_24dp, 0, 0, 0);


        } else {

            llSave.setClickable(false);
            btnSave.setClickable(false);
            btnSave.setTextColor(getResources().getColor(R.color.signin_signup_unselected));
            btnSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_grey_24dp, 0, 0, 0);
        }

    }

    /**
     * Request code for the country picker, matched in onActivityResult.
     */
    private final int PICK_COUNTRY = 2585;
    /**
     * The code "-1" is the marker for no country chosen; the mobile watcher and the mobile save
     * both test for it.
     */
    private ISDCountryCode selectedCountry = new ISDCountryCode("Country", "Select", "-1");

    /**
     * Takes a View so it can be used as a click handler; the mobile save path calls it with null
     * when no country is set.
     */
    public void openCountryPicker(View v) {
        Intent selectIntent = new Intent(this,
                PickCountryActivity.class);
        startActivityForResult(selectIntent, PICK_COUNTRY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_COUNTRY:
                // Only a successful pick replaces selectedCountry, shows it and enables Save; a
                // cancelled pick leaves the earlier country in place.
                if (resultCode == RESULT_OK) {
                    selectedCountry = (ISDCountryCode) data
                            .getSerializableExtra("selected_country");

                    fillCountry(selectedCountry);
                    enableSaveCancelButton(true);
                }
                break;
        }

    }

    private void fillCountry(ISDCountryCode isdCountryCode) {
        // The country views exist only in the mobile layout, so other editors skip this.
        if (editingViewId == R.id.llMobileNumber) {
            tv_country_code.setText(isdCountryCode.getCountryDialCode());
            tv_country_name.setText(isdCountryCode.getCountryName());
        }
    }

    /**
     * Clears the password field whose cross icon was tapped; the cleared field's watcher then
     * re-checks whether Save may be enabled.
     */
    public void onClickCrossIcon(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rlCloseIconOldPassword:
                edtvOldPassword.setText("");
                break;
            case R.id.rlCloseIconNewPassword:
                edtvNewPassword.setText("");
                break;
            case R.id.rlCloseIconConfirmPassword:
                edtvConfirmPassword.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including before finish or
        // opening another screen.
        hideSoftKeyboard(this);
    }

    /**
     * getCurrentFocus can return null when no view has focus; any exception from this lookup is
     * caught and ignored, so the call never throws.
     */
    public void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.llCancel:
            case R.id.btnCancel:
                // Only the plain-text editor sets edtvEditProfileItem, so the other editors always
                // close at once. The comparison uses the untrimmed text, so adding a trailing
                // space counts as a change and asks for confirmation.
                if (itemText != null && edtvEditProfileItem != null) {
                    if (itemText.equals(edtvEditProfileItem.getText().toString())) {
                        finish();
                    } else {
                        confirmCancel(this);
                    }
                } else {
                    finish();
                }

                break;
            case R.id.llSave:
            case R.id.btnSave:
                // Reached only while the Save controls are clickable, or directly from the
                // keyboard's Done action.
                validateAndSaveUserProfileData();
                break;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Every response hides the progress dialog first; a null or failed result goes to the
        // shared error handling and nothing else runs.
        hideProgressDialog();
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        if (requestTag.equals("GRADE_LIST")) {
            setgradeData(appData);
        }
        if (requestTag.equals("UPDATE_PROFILE_PASSWORD")) {
            // The password response carries the server's message as its data. If no account data
            // exists, the method returns before updateProfile, so the screen stays open.
            String successMsg = (String) appData.getData();
            showShortToast(successMsg);
            AccountData oldAccountData= QuavodorApplication.getInstance().getAccountData();
            if(oldAccountData ==null){
                return;
            }
            oldAccountData.setPassphrase(passwordTosave);
            QuavodorApplication.getInstance().setAccountData(oldAccountData);
            userManager.updateUserProfileData(userProfile,"password");
            updateProfile();
        }
        // A successful field update shows a confirmation toast, then updateProfile broadcasts the
        // change and leaves the screen.
        if (requestTag.equals("UPDATE_PROFILE")) {
            showShortToast(getResources().getString(
                    R.string.profile_update_message));
            updateProfile();

        }
    }

    /**
     * Treats the response as a Grade whose data is the list of grades. The spinner is preselected
     * at the first grade whose name equals itemText exactly, else at index 0. Example: itemText
     * "Class 8" matching the fourth entry selects index 3. The local position here is separate
     * from the field, which the selection listener updates.
     */
    private void setgradeData(AppData appData) {

        Grade grades = (Grade) (appData);
        gradesList = (List<Grade>) grades.getData();
        if (gradesList == null || gradesList.isEmpty()) {
            return;
        }
        int position = 0;
        for (int i = 0; i < gradesList.size(); i++) {
            if (itemText.equals(gradesList.get(i).getName())) {
                position = i;
                break;
            }
        }
        ClassSpinnerAdapter classSpinnerAdapter = new ClassSpinnerAdapter(
                gradesList);
        classSpinner.setAdapter(classSpinnerAdapter);
        classSpinner.setSelection(position);
    }

    /**
     * Spinner adapter over the grade list; item ids are the list indexes. BaseAdapter's drop-down
     * view falls back to getView, so the closed spinner and its list use the same row layout.
     */
    private class ClassSpinnerAdapter extends BaseAdapter {

        private List<Grade> gradesList;

        public ClassSpinnerAdapter(List<Grade> gradesList) {
            this.gradesList = gradesList;
        }

        public int getCount() {
            return gradesList.size();
        }

        public Object getItem(int i) {
            return gradesList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a fresh row on every call without reusing the passed view, and shows the grade
         * name in the layout's text1 view.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {
            View rowView = getLayoutInflater().inflate(
                    R.layout.e_profile_edit_class_spinner_dropdown_tv,
                    viewgroup, false);
            TextView textView = (TextView) rowView
                    .findViewById(android.R.id.text1);
            textView.setText(gradesList.get(i).getName());
            return rowView;
        }

    }

    @Override
    public void onInternalServerError(String message, String requestTag) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {

    }

    @Override
    public void progressDialogDismissed() {

    }

    /**
     * The five plain-text rows are checked first for an empty trimmed value. The array is sorted
     * because binarySearch needs sorted input and the order of resource ids is not fixed.
     */
    private void validateAndSaveUserProfileData() {
        int[] ids = {R.id.llUserName, R.id.llFirstName, R.id.llLastName,
                R.id.llEmailName, R.id.llAlternateId};
        Arrays.sort(ids);
        if (Arrays.binarySearch(ids, editingViewId) >= 0) {
            dataFieldToSave = edtvEditProfileItem.getText().toString().trim();
            if (TextUtils.isEmpty(dataFieldToSave)) {
                showShortToast("Please enter some value");
                return;
            }
        }

        // Each text branch compares the new value with the stored one and does nothing when they
        // are equal. Otherwise it shows a dialog, updates the local profile field, saves it with a
        // column-like key and posts one key/value pair tagged UPDATE_PROFILE.
        switch (editingViewId) {
            case R.id.llUserName:
                previousValue = userProfile.getUserName();
                if (!dataFieldToSave.equals(previousValue)) {
                    // validateUserName returns a result with an "isValid" flag and, on failure, a
                    // "message" shown to the user.
                    if (userManager.validateUserName(dataFieldToSave)
                            .getAsBoolean("isValid")) {
                        showProgressDialog("Saving your details", this);
                        userProfile.setUserName(dataFieldToSave);
                        userManager.updateUserProfileData(userProfile,"username");
                        postUserProfileTOServer("UPDATE_PROFILE",
                                "data[profile][username]", dataFieldToSave);
                    } else {
                        showShortToast(userManager
                                .validateUserName(dataFieldToSave).getAsString(
                                        "message"));
                    }
                }
                break;
            case R.id.llFirstName:
                dataFieldToSave = edtvEditProfileItem.getText().toString()
                        .trim();
                previousValue = userProfile.getUserFirstName();
                if (!dataFieldToSave.equals(previousValue)) {
                    showProgressDialog("Saving your details", this);
                    userProfile.setUserFirstName(dataFieldToSave);
                    userManager.updateUserProfileData(userProfile,"first_name");
                    postUserProfileTOServer("UPDATE_PROFILE",
                            "data[profile][first_name]", dataFieldToSave);
                }
                break;
            case R.id.llLastName:
                dataFieldToSave = edtvEditProfileItem.getText().toString()
                        .trim();
                previousValue = userProfile.getUserLastName();
                if (!dataFieldToSave.equals(previousValue)) {
                    showProgressDialog("Saving your details", this);
                    userProfile.setUserLastName(dataFieldToSave);
                    userManager.updateUserProfileData(userProfile,"last_name");
                    postUserProfileTOServer("UPDATE_PROFILE",
                            "data[profile][last_name]", dataFieldToSave);
                }
                break;
            case R.id.llEmailName:

                dataFieldToSave = edtvEditProfileItem.getText().toString()
                        .trim();
                // The same email validator checks both the email and alternate-id rows against the
                // edit text itself; an invalid value sends nothing.
                if (FormValidatorBuilder.buildAppFormValidator(this)
                        .isEmailIdValid(this, edtvEditProfileItem)) {
                    previousValue = userProfile.getEmail();
                    if (!dataFieldToSave.equals(userProfile.getEmail())) {
                        showProgressDialog("Saving your details", this);
                        userProfile.setEmail(dataFieldToSave);
                        userManager.updateUserProfileData(userProfile,"email");
                        postUserProfileTOServer("UPDATE_PROFILE",
                                "data[profile][email]", dataFieldToSave);
                    }
                }
                break;
            case R.id.llAlternateId:

                dataFieldToSave = edtvEditProfileItem.getText().toString()
                        .trim();

                if (FormValidatorBuilder.buildAppFormValidator(this)
                        .isEmailIdValid(this, edtvEditProfileItem)) {
                    previousValue = userProfile.getAlternate_email();
                    if (!dataFieldToSave.equals(userProfile.getAlternate_email())) {
                        showProgressDialog("Saving your details", this);
                        userProfile.setAlternate_email(dataFieldToSave);
                        userManager.updateUserProfileData(userProfile,
                                "alternate_email");
                        postUserProfileTOServer("UPDATE_PROFILE",
                                "data[profile][alternate_email]", dataFieldToSave);
                    }
                }

                break;
            case R.id.llMobileNumber:
                dataFieldToSave = edtvEditMobile.getText().toString().trim();
                previousValue = userProfile.getMobileNumber();
                if (FormValidatorBuilder.buildAppFormValidator(this)
                        .isMobileNumberValidWithIsdCode(this, edtvEditMobile)) {
                    // Without a chosen country the user is prompted and the picker opens; the
                    // number is sent only once a country code other than "-1" is set.
                    if (selectedCountry.getCountryCode().equals("-1")) {

                        showLongToast("Please select country");
                        openCountryPicker(null);
                    } else {
                        previousValue = userProfile.getMobileNumber();


                        showProgressDialog("Saving your details", this);

                        try {

                            // The number is stored as its national part. Example: "+91 98765
                            // 43210" parses to national number 9876543210, and a leading plus
                            // overrides the "IN" default region. The ISD comes from the displayed
                            // country code text.
                            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(dataFieldToSave, "IN");
                            userProfile.setMobileNumber(String.valueOf(phoneNumber.getNationalNumber()));
                            userProfile.setIsd(String.valueOf(tv_country_code.getText()));

                            userManager.updateUserProfileData(userProfile, "mobile");
                            // Mobile and ISD go out together in one request as a map, unlike the
                            // single key/value bundle the other fields use.
                            Map<String, String> params = new HashMap<>();

                            params.put("data[profile][mobile]", userProfile.getMobileNumber());
                            params.put("data[profile][isd]", userProfile.getIsd());

                            userManager.updateProfile("UPDATE_PROFILE", params);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.rlChangePassword:
                changePassword();
                break;

            case R.id.llClass:
                // Nothing is sent until the grade list has loaded and the spinner has reported a
                // selection.
                if (gradesList == null || gradesList.isEmpty() || position < 0) {

                    return;
                }

                String gradeId = String
                        .valueOf((gradesList.get(position).getId()));
                String gradeName = (gradesList.get(position).getName());


                // The chosen grade's id and name are written into the app-wide account data
                // straight away, before the server answers.
                AccountData accountData = QuavodorApplication.getInstance()
                        .getAccountData();
                if (accountData != null) {

                    accountData.setGradeId(Integer.parseInt(gradeId));
                    accountData.setGrade(gradeName);

                    QuavodorApplication.getInstance().setAccountData(accountData);
                }

                showProgressDialog("Saving your details", this);
                userManager.updateUserProfileData(userProfile, "grade_id");
                userManager.updateUserProfileData(userProfile, "grade_name");
                postUserProfileTOServer("UPDATE_PROFILE",
                        "data[profile][grade_id]", gradeId);

                // Set after the request is issued but before its response, so updateProfile sees
                // it and marks the broadcast as a board change.
                gradeUpdated = 1;
                break;
        }
    }

    /**
     * Called only after a successful update response. A new UserManager runs setAccountData and
     * setProfileData before the ACTION_PROFILE_UPDATE broadcast is sent; the screen then opens the
     * chapter list or profile settings and finishes itself.
     */
    private void updateProfile() {

        Intent intent = new Intent();
        if (gradeUpdated == 1) {
            intent.putExtra("boardUpdated", 1);
            gradeUpdated = 0;
        }
        UserManager userManager = new UserManager();
        userManager.setAccountData();
        userManager.setProfileData();
        intent.setAction("com.meritnaton.ACTION_PROFILE_UPDATE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (textbookObj != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("textbook", textbookObj);
            Intent chapterListIntent = new Intent(ProfileEditActivity.this,
                    ChapterListActivity.class);
            // CLEAR_TOP brings back an existing chapter list instance, removing the activities
            // above it, instead of stacking a new one.
            chapterListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            chapterListIntent.putExtras(bundle);
            startActivity(chapterListIntent);
        } else {
            openActivity(ProfileSettingsActivity.class, null);
        }

        finish();
    }

    /**
     * Fields are checked in a fixed order, and the first failure shows a toast and focuses that
     * field. Each trimmed value must be 4 to 20 characters, bounds included; for example "abc" (3)
     * fails and "abcd" (4) passes. Nothing happens when no account data exists.
     */
    private void changePassword() {
        AccountData accountData = QuavodorApplication.getInstance().getAccountData();
        if (accountData != null) {


            String oldPasswordFromDb = accountData.getPassphrase();

            String oldPasswordEntered = edtvOldPassword.getText().toString().trim();
            String newPassword = edtvNewPassword.getText().toString().trim();
            String confirmPassword = edtvConfirmPassword.getText().toString().trim();

            if (TextUtils.isEmpty(oldPasswordEntered.toString())) {
                showShortToast("Please enter old password");
                edtvOldPassword.requestFocus();
            } else if (oldPasswordEntered.length() < 4 || oldPasswordEntered.length() > 20) {
                showShortToast("Old password should be between 4 to 20 characters");
                edtvOldPassword.requestFocus();
            } else if (TextUtils.isEmpty(newPassword.toString())) {
                showShortToast("Please enter new password");

                edtvNewPassword.requestFocus();

            } else if (newPassword.length() < 4 || newPassword.length() > 20) {
                showShortToast("New password should be between 4 to 20 characters");
                edtvNewPassword.requestFocus();
            } else if (TextUtils.isEmpty(confirmPassword.toString())) {
                showShortToast("Please confirm your new password");
                edtvConfirmPassword.requestFocus();

            } else if (confirmPassword.length() < 4 || confirmPassword.length() > 20) {
                showShortToast("Confirm password should be between 4 to 20 characters");
                edtvConfirmPassword.requestFocus();
            } else if (!newPassword.equals(confirmPassword)) {
                showShortToast("New Password and Confirm password should be same");
                edtvConfirmPassword.requestFocus();
            } else {


                // handle null in case there is no password in db
                boolean isOldPasswordValid;
                // With no stored password the entered old password is accepted; otherwise it must
                // match the stored one exactly.
                if (oldPasswordFromDb == null) {
                    isOldPasswordValid = true;
                } else {
                    isOldPasswordValid = validatePassword(
                            oldPasswordFromDb, oldPasswordEntered);
                }

                if (isOldPasswordValid) {

                    if (validatePassword(newPassword, confirmPassword)) {


                        // Kept before sending so the response handler can store it once the server
                        // accepts the change.
                        passwordTosave = confirmPassword;
                        userManager.changePassword("UPDATE_PROFILE_PASSWORD", String
                                        .valueOf(accountData.getQuavodorUserID()),
                                oldPasswordEntered, newPassword, confirmPassword);

                        showProgressDialog("Saving your details", this);

                    } else {
                        showShortToast("Please enter correct password");
                    }
                } else {
                    showShortToast("Please enter correct password");
                }
            }
        }
    }

    /**
     * Wraps one profile key and its value in a bundle under "key" and "value"; the tag comes back
     * to onAPIResponse with the result.
     */
    private void postUserProfileTOServer(String tag, String profileKey,
                                         String profileValue) {
        Bundle params = new Bundle();
        params.putString("key", profileKey);
        params.putString("value", profileValue);
        userManager.updateProfile(tag, params);

    }

    /**
     * "Yes" closes the screen and discards the edit; "Cancel" only dismisses the dialog.
     */
    public void confirmCancel(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage("Are you sure?");

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        alert.show();
    }

    /**
     * The final parameter hides the field of the same name so the anonymous watcher can capture
     * it.
     */
    private void setListeners(final EditText edtvEditProfileItem) {
        llSave.setClickable(false);
        btnSave.setClickable(false);

        edtvEditProfileItem.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // The trimmed text is compared with previousValue, but the emptiness check uses
                // the raw length. Example: previousValue "abc" and typed "abc " leave Save
                // disabled, while "  " enables it, and validateAndSaveUserProfileData then rejects
                // it as empty.
                if (!edtvEditProfileItem.getText().toString().trim().equals(previousValue) && edtvEditProfileItem.getText().length() != 0) {


                    llSave.setClickable(true);
                    btnSave.setClickable(true);
                    btnSave.setTextColor(Color.BLACK);
                    btnSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_black_24dp, 0, 0, 0);


                } else {

                    llSave.setClickable(false);
                    btnSave.setClickable(false);
                    btnSave.setTextColor(getResources().getColor(R.color.signin_signup_unselected));
                    btnSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_grey_24dp, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Edits in any of the three password fields re-run the same Save check, and Done on the
     * confirm field starts the save.
     */
    private void setListenersToPasswordField() {
        edtvConfirmPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

                validateConfirmPassword();


            }
        });

        edtvNewPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

                validateConfirmPassword();


            }
        });

        edtvOldPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

                validateConfirmPassword();


            }
        });

        edtvConfirmPassword
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            validateAndSaveUserProfileData();
                            handled = true;
                        }
                        return handled;
                    }
                });
    }

    /**
     * Enables Save when all three fields are non-empty and new equals confirm, comparing untrimmed
     * text. The tick icon is left as it is here, and the length rules are checked only in
     * changePassword.
     */
    private void validateConfirmPassword() {
        String oldPassword = edtvOldPassword.getText().toString();
        String newPassword = edtvNewPassword.getText().toString();
        String newPasswordConfirm = edtvConfirmPassword.getText().toString();

        if (oldPassword.length() > 0 && newPassword.length() > 0 && newPasswordConfirm.length() > 0 && newPassword.equals(newPasswordConfirm)) {
            llSave.setClickable(true);
            btnSave.setClickable(true);
            btnSave.setTextColor(Color.BLACK);

        } else {


            llSave.setClickable(false);
            btnSave.setClickable(false);
            btnSave.setTextColor(getResources().getColor(R.color.signin_signup_unselected));
        }

    }
}
