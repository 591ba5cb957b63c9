package com.quavodor.ncert.modules.user.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.constants.SharedPreferenceConstant;
import com.quavodor.ncert.modules.solutions.model.manager.LocationUpdateManager;
import com.quavodor.ncert.modules.solutions.model.parser.NcertSoutionParser;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.data.UserSchool;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.ProfileParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolListActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, OnAPIResponseListener,
                                                                        GoogleApiClient.ConnectionCallbacks,
                                                                        GoogleApiClient.OnConnectionFailedListener,
                                                                        LocationListener, BaseActivity.PermissionListener{

    private ListView listview;
    private EditText et_username_edit_tv;
    private Button btn_add_school;
    private AddSchoolAdapter mAdapter = null;
    private ViewGroup footer;
    private  List<UserSchool> schoolList;
    private String UserCountryId = "1";
    private String UserCountry = "India";
    private String searchQuery = "school";
    private BroadcastReceiver broadcastReceiver;
    UserManager profileManager = new UserManager(new ProfileParser(),this);
    private UserProfileData profile;
    private GoogleMap mgoogleMap;
    private final String meritonSchoolId = "465365";
    private SupportMapFragment mapFragment;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private boolean searchingForSchool = false;

    public static final double RADIUS_OF_EARTH_METERS = 6371009;
    private TextView tvChangeCountry, tvSearch;
    private int REQUEST_CODE_COUNTRY_DIALOG = 1;
    private int REQUEST_CODE_LOCATION_POPUP = 2;
    private ProgressBar progressBar = null;
    private int last_selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_list);

        // The views found here are used by hideProgressBar() and initializeUI(), so these lookups
        // must come first.
        tvChangeCountry = (TextView) findViewById(R.id.tvChangeCountry);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        progressBar = (ProgressBar) findViewById(R.id.s_school_progressBar);
        hideProgressBar();

        registerReceivers();
        initializeUI();
        // Must follow initializeUI(), which inflates the footer that holds btn_add_school.
        handleAddSchoolClick();
        checkLocationPermission();
        sendScreenView("Search school");
    }

    /**
     * Any sender of this action inside the app closes this screen, including
     * finishPreviousActivities() here, which therefore also finishes this activity.
     * LocalBroadcastManager keeps delivery inside the app's process.
     */
    private void registerReceivers(){

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meritnaton.ACTION_CLOSE_SCREENS");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.meritnaton.ACTION_CLOSE_SCREENS")) {
                    finish();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Nulling the field makes a second call a no-op.
     */
    private void unregisterReceivers(){

        if(null != broadcastReceiver){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    public void finishPreviousActivities(){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.meritnaton.ACTION_CLOSE_SCREENS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Tag 3 must match the case in onPermissionGranted(). The client is built only once permission
     * is held, so mGoogleApiClient stays null until then and callers check for that.
     */
    private void checkLocationPermission(){

        if(!checkPermission("android.permission.ACCESS_FINE_LOCATION")){
            requestPermission(this, "android.permission.ACCESS_FINE_LOCATION", 3,
                    "This app wants to access location permissions. Please allow");
        } else {
            buildGoogleApiClient();
        }
    }

    protected synchronized void buildGoogleApiClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Any response arrives in onAPIResponse() under the nearby-list tag. Offline, nothing is sent
     * and no retry is scheduled.
     */
    private void findNearBySchools(Double latitude, Double longitude) {

        if (Utils.isInternetConnected(getApplicationContext())) {
            showProgressBar();
            UserManager schoolManager = new UserManager(new ProfileParser(), this);
            schoolManager.getNearBySchoolSearchResults("request_tag_nearby_school_list", latitude, longitude);
        } else {
            showLongToast("No Internet Access! Please check your network settings and try again.");
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // The null check covers the case where permission has not yet been granted and the client
        // was never built.
        if(checkPermission("android.permission.ACCESS_FINE_LOCATION") && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (checkPermission("android.permission.ACCESS_FINE_LOCATION") && mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    private void initializeUI() {
        listview = (ListView) findViewById(R.id.listview);
        et_username_edit_tv = (EditText) findViewById(R.id.et_username_edit_tv);
        et_username_edit_tv.getBackground().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        LayoutInflater inflater = getLayoutInflater();
        footer = (ViewGroup) inflater.inflate(R.layout.add_school_list_footer, listview,
                false);

        btn_add_school = (Button) footer.findViewById(R.id.add_tv_btn);
        et_username_edit_tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for plain IME actions
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) ||
                        actionId == EditorInfo.IME_NULL) {

                    searchQuery = v.getText().toString();

                    if (Utils.isInternetConnected(getApplicationContext())) {

                        doMySearch(searchQuery);
                    } else {

                        Utils.hideKeyboardOnLeavingScreen(SchoolListActivity.this, et_username_edit_tv);
                    }
                }
                return false;
            }
        });

        et_username_edit_tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit with 3 or more characters starts a new search, so one request per
                // keystroke can be in flight. Clearing the field triggers this too, but length 0
                // starts nothing.
                if (et_username_edit_tv.getText().toString().length() >= 3) {

                    searchQuery = et_username_edit_tv.getText().toString();
                    doMySearch(searchQuery);
                }
            }
        });

        tvChangeCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isInternetConnected(SchoolListActivity.this)) {
                    Intent intent = new Intent(SchoolListActivity.this, CountryDialogActivity.class);
                    intent.putExtra("addressType", "SchoolAddress");
                    startActivityForResult(intent, REQUEST_CODE_COUNTRY_DIALOG);
                } else {
                    showShortToast("No Internet Access! Please check your network settings and try again.");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled country dialog returns a null intent and keeps the previous country. A new
        // country re-runs the current query against it.
        if (requestCode == REQUEST_CODE_COUNTRY_DIALOG && null != intent) {
            UserCountry = intent.getExtras().getString("CountrySelection");
            tvSearch.setText("Searching In : " + UserCountry);
            UserCountryId = intent.getExtras().getString("countryIdSelected");

            if (et_username_edit_tv.getText().toString().length() >= 3) {
                searchQuery = et_username_edit_tv.getText().toString();
                doMySearch(searchQuery);
            }
        }

        // This is the result of the system location-settings dialog started in
        // createLocationRequest(). Only RESULT_OK starts updates, and on cancel no location is
        // ever requested.
        if (requestCode == REQUEST_CODE_LOCATION_POPUP) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    break;
            }
        } else if (requestCode == 6){
            if (resultCode == CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED){
                // close unless the logged-in user still has no school
                if (SharedPrefUtils.getLoggedInUser() == SharedPreferenceConstant.USER_NOT_LOGGED_IN_FLAG
                        || new UserManager().isLoggedIn() != 1
                        || QuavodorApplication.getInstance().getAccountData() == null
                        || QuavodorApplication.getInstance().getUserProfileData() == null
                        || (QuavodorApplication.getInstance().getUserProfileData().getSchoolId() != null
                        && !QuavodorApplication.getInstance().getUserProfileData().getSchoolId().equals("")
                        && !QuavodorApplication.getInstance().getUserProfileData().getSchoolId().equals("0")))
                {
                    // Code 9 is passed back to the caller only when this screen was opened with
                    // ischapterclicked set.
                    if (getIntent().getBooleanExtra("ischapterclicked", false)) {
                        setResult(resultCode);
                    }
                    finish();
                }
            }
        }
    }

    public void handleAddSchoolClick() {
        btn_add_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SchoolListActivity.this, ProfileAddSchoolManuallyActivity.class);
                String searchText = et_username_edit_tv.getText().toString();
                intent.putExtra("school_name_search", searchText);
                intent.putExtra("selectedCountryName", UserCountry);
                intent.putExtra("selectedCountryId", UserCountryId);
                intent.putExtra("ischapterclicked",getIntent().getBooleanExtra("ischapterclicked", false));
                // The manual-add screen gets the typed text and the currently selected country, so
                // it starts from what the user searched.
                SchoolListActivity.this.startActivityForResult(intent, 6);
            }
         });
    }

    @Override
    public void setupToolbar() {
    }

    /**
     * The first tap clears a non-empty query and a tap on an empty field closes the screen.
     */
    public void clearSearchData(View v) {

        if (et_username_edit_tv.getText().toString().length() > 0) {
            et_username_edit_tv.setText("");
        } else {
            finish();
        }
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * The request sends the field searchQuery, not query. Every caller assigns searchQuery first,
     * so the two are equal. The 3-character minimum matches the text watcher. The map is hidden
     * once a typed search starts.
     */
    private void doMySearch(String query) {

        if (query.length() >= 3) {

            if (Utils.isInternetConnected(getApplicationContext())) {
                showProgressBar();
                mapFragment.getView().setVisibility(View.GONE);
                UserManager networkCall = new UserManager(new ProfileParser(), this);
                networkCall.getSchoolSearchResults("request_tag_school_list", searchQuery, UserCountryId);
            } else {
                showLongToast("No Internet Access! Please check your network settings and try again.");
            }
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        if (appData != null && appData.isSucceeded()) {
            // Both search types share one list and adapter, so a later response replaces the
            // earlier list.
            if (requestTag.equals("request_tag_nearby_school_list") || requestTag.equals("request_tag_school_list")) {
                schoolList = (List<UserSchool>) appData.getData();
                MLog.e("kp schoolList", "" + schoolList.size());
                mAdapter = new AddSchoolAdapter(SchoolListActivity.this, schoolList, UserCountry, UserCountryId);
                listview.setAdapter(mAdapter);
                // addFooterView would add a second copy on every response, so it is added only
                // once.
                if (listview.getFooterViewsCount() == 0) {
                    listview.addFooterView(footer);
                }
                if (schoolList.size() > 0) {
                    ((TextView) findViewById(R.id.label_tv)).setText("Not in the list?");
                    listview.setDividerHeight(2);
                } else {
                    ((TextView) findViewById(R.id.label_tv)).setText("No School found");
                    listview.setDividerHeight(0);
                }
                // Only nearby results carry coordinates that go onto the map.
                if (requestTag.equals("request_tag_nearby_school_list")) {
                    setMarkersInmap();
                }
                hideProgressBar();
            }
            else if (requestTag.equalsIgnoreCase("request_tag_location")) {

                // On success, today's date is stored so updateInfo() sends nothing more until the
                // date changes. Any coordinates saved while offline are cleared.
                try {
                    JSONObject responseObject = new JSONObject((String)appData.getData());
                    if ((responseObject.optString("status")).equalsIgnoreCase("success")) {

                        setDatefor24hoursCounter();
                        SharedPrefUtils.putLatitudeLongitude("", "");
                    }
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * At most the first 50 schools get markers. Latitude and longitude are parsed from strings, so
     * a non-numeric value throws NumberFormatException. Marker titles are school names, which
     * onMarkerClick() uses to find the list row.
     */
    private void setMarkersInmap(){

        mgoogleMap.setOnMarkerClickListener(this);
        int markerCount = 0;
        if(schoolList.size() > 50){
            markerCount = 50;
        }else {
            markerCount = schoolList.size();
        }
        for(int i = 0; i < markerCount; i++) {

            mgoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.valueOf(schoolList.get(i).getLatitude()), Double.valueOf(schoolList.get(i).getLongitude())))
                    .title(schoolList.get(i).getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.school_map)));
        }
    }

    private void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

    private void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Any failed request closes the screen, including the background location update.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {
        showLongToast(message);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showLongToast(e.getMessage());
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mgoogleMap = googleMap;
        mgoogleMap.addMarker(new MarkerOptions()
                .position(new LatLng(0, 0))
                .title("Marker"));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(0, 0))
                .build();
        mgoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates start only after the settings check in createLocationRequest() passes or is
        // resolved.
        createLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        updateInfo(location);
        // The nearby search runs at most once per activity. searchingForSchool is never reset, and
        // it is skipped if a typed search has already set an adapter. Later fixes only feed
        // updateInfo().
        if(mAdapter == null && !searchingForSchool){
            searchingForSchool = true;
            findNearBySchools(location.getLatitude(), location.getLongitude());
            mgoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title("You"));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(calculateZoomLevel())
                    .build();
            // This draws a 5000 m radius circle around the fix and a centre marker. The object
            // itself is not kept.
            DraggableCircle draggableCircle =
                    new DraggableCircle(new LatLng(location.getLatitude(), location.getLongitude()), 5000.0, true);
            mgoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onPermissionGranted(int requestedPermissionTag) {
        switch(requestedPermissionTag){
            case 3:
                buildGoogleApiClient();
                // onStart() has already run by the time permission is granted, so the client is
                // connected here instead.
                if (checkPermission("android.permission.ACCESS_FINE_LOCATION") && mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                }
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestedPermissionTag) {
        showShortToast("Open Location to locate your Scchool");
        // A denial opens the system settings screen. The result, request code 0, is not handled.
        Intent intent = new Intent("android.settings.SETTINGS");
        startActivityForResult(intent, 0);
    }

    private class DraggableCircle {
        private final Marker centerMarker;
        private final Circle circle;
        private double radius;

        public DraggableCircle(LatLng center, double radius, boolean clickable) {
            float hsv[] = new float[3];
            hsv[0] = 0;
            hsv[1] = 1;
            hsv[2] = 1;
            Color.HSVToColor(127, hsv);
            this.radius = radius;
            centerMarker = mgoogleMap.addMarker(new MarkerOptions()
                    .position(center)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
            );
            // The fill is an ARGB literal: alpha 0x55 is about one third opaque. A stroke width of
            // 0 hides the outline.
            circle = mgoogleMap.addCircle(new CircleOptions()
                    .center(center)
                    .radius(radius)
                    .strokeWidth(0)
                    .strokeColor(Color.WHITE)
                    .fillColor(0x5576D7C4)
                    .clickable(clickable)
            );
        }
    }

    /**
     * Fixes come every 10 s, or as fast as every 5 s when available, at high accuracy.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                    // This shows the system dialog, and its answer arrives in onActivityResult()
                    // with REQUEST_CODE_LOCATION_POPUP. Other status codes leave location updates
                    // off.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(SchoolListActivity.this, REQUEST_CODE_LOCATION_POPUP);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });
    }


    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * The first school whose name equals the marker title is selected, so duplicate names always
     * pick the first row. The previously selected row, initially index 0, is cleared before the
     * loop. Returning true suppresses the map's default behaviour, so the info window is shown
     * here instead.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        marker.showInfoWindow();
        if (last_selected < schoolList.size())
            schoolList.get(last_selected).setSelected(false);
        for(int i = 0; i < schoolList.size(); i++) {
            if (schoolList.get(i).getName().equals(marker.getTitle())){
                last_selected = i;
                listview.smoothScrollToPosition(i);
                schoolList.get(i).setSelected(true);
                mAdapter.setSchoolList(schoolList);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        return true;
    }

    /**
     * This picks the first zoom at which the screen width spans at most 10 km. Example: with a
     * 1080 px width, the start is 6378140 / 256 ≈ 24915 m per pixel. Twelve halvings give about
     * 6.08 m per pixel, or about 6.6 km across, so the zoom is 13.
     */
    private int calculateZoomLevel() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        double equatorLength = 6378140; // in meters
        double widthInPixels = screenWidth;
        double metersPerPixel = equatorLength / 256;
        int zoomLevel = 1;
        while ((metersPerPixel * widthInPixels) > 10000) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }
        Log.i("ADNAN", "zoom level = "+zoomLevel);
        return zoomLevel;
    }


    /**
     * Location is reported at most once per local calendar day. The day counts only when the
     * server reports success, so every fix retries until then. When offline or with no logged-in
     * user, the coordinates are only stored.
     */
    private void updateInfo(Location mCurrentLocation) {

        if (mCurrentLocation != null) {
            String latitude = mCurrentLocation.getLatitude()+"";
            String longitude = mCurrentLocation.getLongitude()+"";
            String lastupdatedDate = SharedPrefUtils.getLocationUpdateTimer();
            if(ifDateChange() || lastupdatedDate.equalsIgnoreCase("")) {
                if(Utils.isInternetConnected(SchoolListActivity.this) && SharedPrefUtils.getLoggedInUser() != SharedPreferenceConstant.USER_NOT_LOGGED_IN_FLAG) {
                    LocationUpdateManager locationUpdateManager = new LocationUpdateManager(new NcertSoutionParser(), SchoolListActivity.this);
                    locationUpdateManager.sendLocationUpdates("request_tag_location", latitude, longitude, QuavodorApplication.getInstance().getAccountData().getQuavodorUserID());
                }else{
                    SharedPrefUtils.putLatitudeLongitude(latitude,longitude);
                }
            }

        }
    }

    /**
     * Days are compared as MM/dd/yyyy strings in the device's default time zone. An empty stored
     * value also counts as changed.
     */
    private boolean ifDateChange(){
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date();
        String currentDateTimeString = sdf.format(date);
        String lastupdatedDate = SharedPrefUtils.getLocationUpdateTimer();
        if(!currentDateTimeString.equalsIgnoreCase(lastupdatedDate)) {
            return true;
        }
        return false;
    }

    private void setDatefor24hoursCounter() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date();
        String currentDateTimeString = sdf.format(date);
        SharedPrefUtils.putLocationUpdateTimer(currentDateTimeString);
    }
}
