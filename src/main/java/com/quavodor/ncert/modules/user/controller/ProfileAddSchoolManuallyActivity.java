/*
 * Collects a school's name and location, then makes two server calls in sequence: the add request,
 * then a profile update carrying the id that the add returns. All replies arrive in onAPIResponse
 * and are routed by request tag. States and cities come back as TreeMaps of id to name and are
 * copied into id lists that line up with the spinners after their prompt row. Choosing another
 * country through the dialog resets both spinners and reloads them. One progress dialog covers the
 * whole add-then-update chain.
 */
package com.quavodor.ncert.modules.user.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.application.validator.FormValidatorBuilder;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.MessageConstants;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.ProfileParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Form for a school that the search did not find: name, country (CountryDialogActivity), state
 * and city. The school is added on the server, then set as the profile school, and the screen
 * returns result 9 to SchoolListActivity.
 */
public class ProfileAddSchoolManuallyActivity extends BaseActivity implements
        OnAPIResponseListener {

    /**
     * Matched in onActivityResult to recognise the country dialog's reply.
     */
    private static final int REQUEST_CODE_COUNTRY_DIALOG = 1;

    private EditText etSchoolName;
    private TextView tvCountry;
    private Spinner spinnerState, spinnerCity;
    /**
     * Both start from the launching intent and are replaced by the dialog's reply; countryName is
     * compared with equals and countryId is parsed as an integer, so both must be present.
     */
    private String countryName, countryId;
    /**
     * Set when the add succeeds and read when the profile update answers; it is the link between
     * the two requests.
     */
    private String schoolId;
    // Ids in spinner order; spinner position 0 is the "Select ..." prompt.
    private List<String> stateIds = new ArrayList<>();
    private List<String> cityIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school_manually);

        countryName = getIntent().getStringExtra("selectedCountryName");
        countryId = getIntent().getStringExtra("selectedCountryId");

        initializeUi();
        setupToolbar();
        // Runs after initializeUi, because it fills views that initializeUi looks up.
        loadCountryData();
        sendScreenView("Add school manually");
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setTitle("Add School");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initializeUi() {
        etSchoolName = (EditText) findViewById(R.id.et_school_name);
        tvCountry = (TextView) findViewById(R.id.tv_school_country);
        spinnerState = (Spinner) findViewById(R.id.spinner_school_state);
        spinnerCity = (Spinner) findViewById(R.id.spinner_school_city);
        Button btnSave = (Button) findViewById(R.id.btn_save_school);

        // Pre-fills the name with the search text passed in, so the user does not have to type it
        // again.
        etSchoolName.setText(getIntent().getStringExtra("school_name_search"));

        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileAddSchoolManuallyActivity.this, CountryDialogActivity.class);
                intent.putExtra("addressType", "UserAddress");
                startActivityForResult(intent, REQUEST_CODE_COUNTRY_DIALOG);
            }
        });

        // In India the cities are listed per state, elsewhere per country (see loadCountryData).
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt and starts no request; position n maps to
                // stateIds.get(n - 1), so the third row (position 2) requests cities for
                // stateIds.get(1).
                if (position > 0 && countryName.equals("India")) {
                    String stateId = stateIds.get(position - 1);
                    new UserManager(new ProfileParser(stateId, countryName), ProfileAddSchoolManuallyActivity.this)
                            .getCitiesList("get_cities", Integer.parseInt(stateId), countryName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSchool();
            }
        });
    }

    /**
     * Shows the country and clears the state and city lists, then requests the states, and the
     * cities too when they are listed per country.
     */
    private void loadCountryData() {
        tvCountry.setText(countryName);
        // Both spinners are emptied first, so states or cities of the previous country cannot be
        // picked while the new lists load. An empty map leaves only the prompt row and an empty id
        // list.
        fillSpinner(spinnerState, stateIds, new TreeMap<String, String>(), "Select State");
        fillSpinner(spinnerCity, cityIds, new TreeMap<String, String>(), "Select City");

        // Each request answers later through onAPIResponse and fills only its own spinner, so the
        // order in which the replies arrive does not matter.
        new UserManager(new ProfileParser(), this).getStatesList("get_states", Integer.parseInt(countryId));
        if (!countryName.equals("India")) {
            new UserManager(new ProfileParser(countryId, countryName), this)
                    .getCitiesList("get_cities", Integer.parseInt(countryId), countryName);
        }
    }

    /**
     * Rebuilds the id list in step with the names. TreeMap iterates keys in ascending order, so
     * ids.get(i) belongs to names.get(i + 1). Keys sort as strings, so id "10" comes before "9".
     * The list is cleared in place, so the fields keep the same list object.
     */
    private void fillSpinner(Spinner spinner, List<String> ids, TreeMap<String, String> map, String prompt) {
        List<String> names = new ArrayList<>();
        names.add(prompt);
        ids.clear();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            ids.add(entry.getKey());
            names.add(entry.getValue());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    // "" when the list is empty or nothing is picked
    private String selectedId(Spinner spinner, List<String> ids) {
        int position = spinner.getSelectedItemPosition();
        // Uses the same one-row offset as the state listener: position 1 gives the first id.
        return position > 0 ? ids.get(position - 1) : "";
    }

    private void addSchool() {
        // Checks stop at the first failure, each with its own message, in this order: name, state,
        // city, network.
        if (!FormValidatorBuilder.buildAppFormValidator(this)
                .isNotBlank(this, etSchoolName, "Please enter school name")) {
            return;
        }
        String stateId = selectedId(spinnerState, stateIds);
        String cityId = selectedId(spinnerCity, cityIds);
        // A state or city has to be picked whenever the server listed some.
        if (stateIds.size() > 0 && stateId.equals("")) {
            showShortToast("Please select state");
            return;
        }
        if (cityIds.size() > 0 && cityId.equals("")) {
            showShortToast("Please select city");
            return;
        }
        // Checked last, so form errors still show while offline.
        if (!Utils.isInternetConnected(this)) {
            showShortToast(MessageConstants.NO_NETWORK_MESSAGE);
            return;
        }

        // The address is made of the chosen city, state and country names.
        String address = "";
        if (!cityId.equals("")) {
            // getSelectedItem is the shown name, so the address reads city, state, country, for
            // example "Pune, Maharashtra, India". A part whose list is empty adds nothing.
            address += spinnerCity.getSelectedItem() + ", ";
        }
        if (!stateId.equals("")) {
            address += spinnerState.getSelectedItem() + ", ";
        }
        address += countryName;

        // Stays up through the add and the profile update after it. It is hidden when either one
        // fails or when the update answers.
        showProgressDialog("Adding school...", null);
        // The name is trimmed here and again when it is stored in the profile, so the server and
        // the profile get the same text.
        new UserManager(new ProfileParser(), this).addSchoolManually("add_school_manually_tag",
                etSchoolName.getText().toString().trim(), address, countryId, stateId, cityId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled dialog leaves the current country and spinners as they were.
        if (requestCode == REQUEST_CODE_COUNTRY_DIALOG && resultCode == Activity.RESULT_OK) {
            countryName = intent.getStringExtra("CountrySelection");
            countryId = intent.getStringExtra("countryIdSelected");
            // Resets both lists and requests them again for the new country.
            loadCountryData();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Tags not listed here are ignored.
        switch (requestTag) {
            case "get_states":
                // The cast relies on the reply for this tag carrying a TreeMap of id to name.
                fillSpinner(spinnerState, stateIds, (TreeMap<String, String>) appData.getData(), "Select State");
                break;
            case "get_cities":
                fillSpinner(spinnerCity, cityIds, (TreeMap<String, String>) appData.getData(), "Select City");
                break;
            case "add_school_manually_tag":
                if (appData.isSucceeded()) {
                    // The new school is then set as the profile school, as a picked school is.
                    schoolId = (String) appData.getData();
                    // The progress dialog is left showing, because the chain continues with this
                    // update.
                    new UserManager(new ProfileParser(), this).updateProfile("UPDATE_PROFILE",
                            "data[profile][school_id]", schoolId);
                } else {
                    hideProgressDialog();
                    handleCommonErrors(appData);
                }
                break;
            case "UPDATE_PROFILE":
                hideProgressDialog();
                if (appData.isSucceeded()) {
                    // Changes the profile object held by the application, then passes it to
                    // updateUserProfileData with "school".
                    UserProfileData userProfileData = QuavodorApplication.getInstance().getUserProfileData();
                    userProfileData.setSchoolId(schoolId);
                    userProfileData.setSchoolName(etSchoolName.getText().toString().trim());
                    new UserManager().updateUserProfileData(userProfileData, "school");
                    showShortToast("Profile Updated Successfully");
                    // SchoolListActivity closes on 9 and passes it on in the chapter flow.
                    setResult(CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED);
                    finish();
                } else {
                    handleCommonErrors(appData);
                }
                break;
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // Hides the dialog whichever step failed, so a failed add or update does not leave it
        // showing.
        hideProgressDialog();
        showShortToast(MessageConstants.OOPS_SOMETHING_WENT_WRONG);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        // A reply that fails to parse ends the flow in the same way as a server error.
        hideProgressDialog();
        showShortToast(MessageConstants.OOPS_SOMETHING_WENT_WRONG);
    }
}
