/*
 * Robolectric tests of choosing a school: found near a simulated location, found by text search
 * within a country, or added by hand. Location fixes come from the shadow LocationManager through
 * standAt, and setUp grants fine location before each test. The usual path runs
 * FillSchoolPromptActivity, then SchoolListActivity (a map plus a list whose AddSchoolAdapter is
 * wrapped with header views), then a tapped row or ProfileAddSchoolManuallyActivity. Robolectric
 * does not chain activity results, so every result is handed to its caller with receiveResult,
 * country dialogs included through pickCountry. Location posts are read back from
 * ReplacementServer.tracking.
 */
package com.quavodor.ncert.modules.user;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.modules.constants.MessageConstants;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.user.controller.AddSchoolAdapter;
import com.quavodor.ncert.modules.user.controller.CountryDialogActivity;
import com.quavodor.ncert.modules.user.controller.FillSchoolPromptActivity;
import com.quavodor.ncert.modules.user.controller.OnBoardingActivity;
import com.quavodor.ncert.modules.user.controller.ProfileAddSchoolManuallyActivity;
import com.quavodor.ncert.modules.user.controller.ProfileSettingsActivity;
import com.quavodor.ncert.modules.user.controller.SchoolListActivity;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.data.UserSchool;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schools: the nearby map, search by text and country, a tapped school, a school added by hand (J16, J17). */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

    /**
     * A new test instance is made for each test, so each test gets the application and the
     * location manager that standAt feeds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private int uid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // With the permission granted, the list reads location directly.
        // locationIsAskedForWhenOffAndPostedOncePerDay revokes it near its end to reach the
        // request path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        uid = ReplacementServer.addUser("asha@example.com", "secret1", "Asha Rao", 10, "9876543210", "+91");
    }

    @Test
    public void nearbySchoolTappedBecomesTheProfileSchool() throws Exception {
        // The fix is set before any screen opens, so it is already known when the school list asks
        // for location.
        standAt(28.6139, 77.2090);
        logIn();
        TestSupport.click(TestSupport.next(TextbooksActivity.class), R.id.btProfile);
        TestSupport.click(TestSupport.next(ProfileSettingsActivity.class), R.id.llSchool);
        FillSchoolPromptActivity prompt = TestSupport.next(FillSchoolPromptActivity.class);
        // With location providers on, the prompt's button reads "Find". With both off it reads
        // "Allow", as the location test shows.
        assertEquals("Find", ((TextView) prompt.findViewById(R.id.btnAllow)).getText().toString());
        TestSupport.click(prompt, R.id.btnAllow);
        SchoolListActivity list = TestSupport.next(SchoolListActivity.class);

        // Only the schools within reach of the fix; Mumbai, Pune, Bengaluru, Kathmandu and Dubai are far away
        assertEquals("[Modern Public School, Lodhi Road Girls School, Green Park Senior Secondary School]", names(list).toString());
        // The map must show a marker per listed school plus one titled "You", a 5000 m circle
        // (Maps radii are in metres), and a camera centred on the fix.
        GoogleMap map = map(list);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.containsAll(names(list)) && titles.contains("You"));
        assertEquals(5000.0, map.getCircles().get(0).getRadius(), 0);
        assertEquals(28.6139, map.getCameraPosition().target.latitude, 1e-9);
        // Exactly one location post is made, carrying the coordinates the server recorded for this
        // fix.
        assertEquals("[/userapi/users/" + uid + "/location 28.6139 77.209]", locationPosts().toString());

        // A marker tap marks its row
        for (Marker marker : new ArrayList<>(map.getMarkers())) {
            // Looping over a copy keeps marker clicks from acting on the live marker list while it
            // is being walked.
            if ("Green Park Senior Secondary School".equals(marker.getTitle())) {
                map.clickMarker(marker);
            }
        }
        // Green Park is third in the list order asserted above, so position 2 is marked selected.
        assertTrue(adapter(list).getSchoolList().get(2).isSelected());

        // The row tapped is Lodhi Road at position 1, not the marker's school. Tapping the row is
        // what saves it, as the profile after the restart shows.
        tapRow(list, 1);
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
        // Saving closes the list and opens a home screen, which is taken from the queue so that
        // later next calls see only newer screens.
        TestSupport.next(TextbooksActivity.class);

        // After a restart the stored account logs in again and the profile, fetched anew, holds the school
        TestSupport.launch(OnBoardingActivity.class, null);
        TestSupport.click(TestSupport.next(TextbooksActivity.class), R.id.btProfile);
        ProfileSettingsActivity profile = TestSupport.next(ProfileSettingsActivity.class);
        assertEquals("Lodhi Road Girls School", ((TextView) profile.findViewById(R.id.tvSchool)).getText().toString());
    }

    @Test
    public void searchStartsAtThreeCharactersAndFollowsTheCountry() throws Exception {
        logIn();
        // Clearing drops the screens that logIn started, so the next call in pickCountry finds the
        // country dialog.
        shadowOf(app).clearNextStartedActivities();
        SchoolListActivity list = TestSupport.launch(SchoolListActivity.class, null);
        EditText query = list.findViewById(R.id.et_username_edit_tv);
        // At two characters the search does not run. No adapter is set and the map stays visible.
        query.setText("Se");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.settle();
        assertNull(adapter(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.map).getVisibility());

        // Here the search runs from the text change alone, with no editor action. Once results
        // exist, the list takes the map's place.
        query.setText("Secondary");
        TestSupport.settle();
        assertEquals("[Green Park Senior Secondary School]", names(list).toString());
        assertEquals(View.GONE, list.findViewById(R.id.map).getVisibility());

        TestSupport.click(list, R.id.tvChangeCountry);
        pickCountry(list, "Nep", "Nepal");
        // After the country change, the same query searches only Nepal and finds a different
        // school.
        assertEquals("Searching In : Nepal", ((TextView) list.findViewById(R.id.tvSearch)).getText().toString());
        assertEquals("[Himalaya Secondary School]", names(list).toString());
    }

    @Test
    public void missingSchoolIsAddedByHandInTheChapterFlow() throws Exception {
        logIn();
        shadowOf(app).clearNextStartedActivities();
        // What a chapter tap of a user without a school opens
        FillSchoolPromptActivity prompt = TestSupport.launch(FillSchoolPromptActivity.class,
                new Intent(app, FillSchoolPromptActivity.class).putExtra("ischapterclicked", true));
        TestSupport.click(prompt, R.id.btnAllow);
        SchoolListActivity list = TestSupport.next(SchoolListActivity.class);
        ((EditText) list.findViewById(R.id.et_username_edit_tv)).setText("Riverside Academy");
        TestSupport.settle();
        // No school matches, so the label says so. populateItems builds the row views, so the add
        // button can be found and clicked.
        assertEquals("No School found", ((TextView) list.findViewById(R.id.label_tv)).getText().toString());
        ListView listView = list.findViewById(R.id.listview);
        shadowOf(listView).populateItems();
        assertTrue(listView.findViewById(R.id.add_tv_btn).performClick());

        ProfileAddSchoolManuallyActivity form = TestSupport.next(ProfileAddSchoolManuallyActivity.class);
        // The form opens with the searched text as the school name and India as the default
        // country.
        assertEquals("Riverside Academy", ((EditText) form.findViewById(R.id.et_school_name)).getText().toString());
        assertEquals("India", ((TextView) form.findViewById(R.id.tv_school_country)).getText().toString());
        TestSupport.click(form, R.id.btn_save_school);
        // Saving with no state chosen is refused with a toast.
        assertEquals("Please select state", ShadowToast.getTextOfLatestToast());
        // In India the cities come with the state
        Spinner state = form.findViewById(R.id.spinner_school_state), city = form.findViewById(R.id.spinner_school_city);
        // Before a state is chosen the city spinner holds one item. After Delhi is picked,
        // position 1 holds New Delhi.
        assertEquals(1, city.getCount());
        select(state, "Delhi");
        assertEquals("New Delhi", city.getItemAtPosition(1));

        // Elsewhere with the country
        TestSupport.click(form, R.id.tv_school_country);
        pickCountry(form, "Nep", "Nepal");
        select(state, "Bagmati");
        select(city, "Kathmandu");
        TestSupport.click(form, R.id.btn_save_school);
        assertTrue(form.isFinishing());
        // A successful save finishes the form with result 9 and stores the school in the local
        // profile.
        assertEquals(9, shadowOf(form).getResultCode());
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast());
        UserProfileData stored = new UserManager().getUserProfile();
        assertEquals("Riverside Academy", stored.getSchoolName());

        // Back to the chapter: the list and the prompt close with 9
        shadowOf(list).receiveResult(form.getIntent(), 9, null);
        assertTrue(list.isFinishing());
        assertEquals(9, shadowOf(list).getResultCode());
        shadowOf(prompt).receiveResult(list.getIntent(), 9, null);
        assertTrue(prompt.isFinishing());
        assertEquals(9, shadowOf(prompt).getResultCode());

        // The server holds the school in Nepal, with its place
        SchoolListActivity again = TestSupport.launch(SchoolListActivity.class, null);
        TestSupport.click(again, R.id.tvChangeCountry);
        pickCountry(again, "Nep", "Nepal");
        ((EditText) again.findViewById(R.id.et_username_edit_tv)).setText("Riverside");
        TestSupport.settle();
        // The profile stores the school id as a string, so the adapter's id is turned into one
        // with "" for the comparison.
        assertEquals(stored.getSchoolId(), "" + adapter(again).getSchoolList().get(0).getId());
        assertEquals("Kathmandu, Bagmati, Nepal", adapter(again).getSchoolList().get(0).getAddress());
    }

    @Test
    public void locationIsAskedForWhenOffAndPostedOncePerDay() throws Exception {
        logIn();
        shadowOf(app).clearNextStartedActivities();
        // With both providers off, the prompt offers "Allow". Tapping it opens the list and then
        // the location settings, and the list shows no schools yet.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        FillSchoolPromptActivity prompt = TestSupport.launch(FillSchoolPromptActivity.class, null);
        assertEquals("Allow", ((TextView) prompt.findViewById(R.id.btnAllow)).getText().toString());
        TestSupport.click(prompt, R.id.btnAllow);
        SchoolListActivity list = TestSupport.next(SchoolListActivity.class);
        // The list is taken from the queue first, so the activity that comes next is the settings
        // screen it launched.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertNull(adapter(list));

        // The user turns the location on and comes back
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        standAt(18.52, 73.85);
        // Coming back from settings with RESULT_OK makes the list read the fix set just before.
        shadowOf(list).receiveResult(settings, Activity.RESULT_OK, null);
        TestSupport.settle();
        assertEquals("[Deccan Valley School]", names(list).toString());
        assertEquals("[/userapi/users/" + uid + "/location 18.52 73.85]", locationPosts().toString());

        // Later the same day: the list again, no second post
        SchoolListActivity later = TestSupport.launch(SchoolListActivity.class, null);
        assertEquals("[Deccan Valley School]", names(later).toString());
        // A second list on the same day shows the same school without a second location post.
        assertEquals(1, locationPosts().size());

        // Without the permission the app asks for it; a refusal opens the settings
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SchoolListActivity refused = TestSupport.launch(SchoolListActivity.class, null);
        // The permission callback is called directly with a denial, as the system would after the
        // list's request. The list answers by opening the general settings screen.
        refused.onRequestPermissionsResult(3, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void noSchoolNearbyAndNoCountryListLeaveTheScreenWorking() throws Exception {
        // This test does not log in, and the fix is placed where the server has no school.
        standAt(22.5726, 88.3639);
        SchoolListActivity list = TestSupport.launch(SchoolListActivity.class, null);
        assertEquals("No School found", ((TextView) list.findViewById(R.id.label_tv)).getText().toString());
        // The user's own marker and the circle's centre
        GoogleMap map = map(list);
        // Clicking every marker, which here means only the user's own marker and the circle's
        // centre, must not close the list.
        for (Marker marker : new ArrayList<>(map.getMarkers())) {
            map.clickMarker(marker);
        }
        assertFalse(list.isFinishing());

        // With the server down, the country dialog cannot load its list. It shows the generic
        // error toast and closes.
        ReplacementServer.setDown(true);
        TestSupport.click(list, R.id.tvChangeCountry);
        CountryDialogActivity dialog = TestSupport.next(CountryDialogActivity.class);
        assertEquals(MessageConstants.OOPS_SOMETHING_WENT_WRONG, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
    }

    /**
     * If several items match, the last matching position is selected. The final assertion fails
     * when no item has the name.
     */
    private static void select(Spinner spinner, String name) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        TestSupport.settle();
        assertEquals(name, spinner.getSelectedItem());
    }

    private void standAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The simulated fix goes to this manager's listeners and also becomes its last known
        // location.
        shadowOf(locationManager).simulateLocation(here);
    }

    /** Picks a country in the country dialog the screen has opened, typing part of its name first. */
    private static void pickCountry(Activity caller, String typed, String name) throws Exception {
        CountryDialogActivity dialog = TestSupport.next(CountryDialogActivity.class);
        final ListView countries = dialog.findViewById(R.id.dialog_askandanswer_listview);
        // The dialog starts with the replacement server's three countries. Typing filters them
        // asynchronously, so waitFor runs until exactly one item is left.
        assertEquals(3, countries.getAdapter().getCount());
        ((SearchView) dialog.findViewById(R.id.searchCountryView)).setQuery(typed, false);
        TestSupport.waitFor(() -> countries.getAdapter().getCount() == 1);
        assertEquals(name, countries.getItemAtPosition(0));
        countries.performItemClick(null, 0, 0);
        assertTrue(dialog.isFinishing());
        // The dialog's result is handed back to the caller by hand, then settle lets the caller
        // apply the new country.
        shadowOf(caller).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        TestSupport.settle();
    }

    /**
     * This logs in without taking the screens it opens from the queue, so tests that launch later
     * screens themselves clear them first.
     */
    private void logIn() throws Exception {
        SignUpLoginDialogActivity login = TestSupport.launch(SignUpLoginDialogActivity.class, null);
        ((EditText) login.findViewById(R.id.ed_name)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.ed_password)).setText("secret1");
        TestSupport.click(login, R.id.btn_signin);
    }

    private static GoogleMap map(SchoolListActivity list) {
        return ((SupportMapFragment) list.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static AddSchoolAdapter adapter(SchoolListActivity list) {
        ListView listView = list.findViewById(R.id.listview);
        // The list has header views, so the adapter it holds is a HeaderViewListAdapter wrapping
        // the AddSchoolAdapter. Until a search or nearby lookup sets an adapter, this returns
        // null.
        return listView.getAdapter() == null ? null : (AddSchoolAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(SchoolListActivity list) {
        List<String> names = new ArrayList<>();
        for (UserSchool school : adapter(list).getSchoolList()) {
            names.add(school.getName());
        }
        return names;
    }

    private static void tapRow(SchoolListActivity list, int position) throws Exception {
        ListView listView = list.findViewById(R.id.listview);
        // populateItems lays out the rows so that getChildAt returns real row views to click.
        shadowOf(listView).populateItems();
        View row = listView.getChildAt(position);
        assertTrue(row.findViewById(R.id.school_list_linear_layout).performClick());
        TestSupport.settle();
    }

    private static List<String> locationPosts() {
        List<String> posts = new ArrayList<>();
        for (Map<String, String> post : ReplacementServer.tracking()) {
            // Of all tracked posts, only those whose path ends in "/location" are kept. Each
            // becomes "path latitude longitude", in the order the server recorded them.
            if (post.get("path").endsWith("/location")) {
                posts.add(post.get("path") + " " + post.get("latitude") + " " + post.get("longitude"));
            }
        }
        return posts;
    }
}
