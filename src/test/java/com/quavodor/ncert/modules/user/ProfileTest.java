/*
 * Robolectric tests of the profile screens, run against a replacement server that setUp starts and
 * fills with one user. Most tests first call logIn, which stores the new home screen in the home
 * field that openProfile clicks, so logIn must run before openProfile. The usual chain is edit,
 * then save: save returns the reopened settings screen, or null when the editor refused the input.
 * Each test then checks three places: the views and toasts, the profile kept locally through
 * UserManager, and the server's own record, read over HTTP by call and serverProfile.
 */
package com.quavodor.ncert.modules.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.modules.solutions.controller.ChapterListActivity;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.user.controller.OnBoardingActivity;
import com.quavodor.ncert.modules.user.controller.PickCountryActivity;
import com.quavodor.ncert.modules.user.controller.ProfileEditActivity;
import com.quavodor.ncert.modules.user.controller.ProfileSettingsActivity;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.quavodor.ncert.TestSupport.click;
import static com.quavodor.ncert.TestSupport.next;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 and J15: the profile seen from the home screen, and each of its editors. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * These are the credentials registered in setUp and typed into the login dialog. The password
     * test also uses PASSWORD as the correct old password.
     */
    private static final String EMAIL = "asha@example.com";
    private static final String PASSWORD = "secret1";

    /**
     * This is the server id returned by addUser, and it keys every user path built for call.
     */
    private int uid;
    /**
     * Only logIn and the restart in editedFieldsAreSavedAndShownAfterARestart set this field.
     * openProfile and textbooks read whichever home screen is current.
     */
    private TextbooksActivity home;

    @Before
    public void setUp() throws Exception {
        // The user registered here is what profileShowsTheStoredValues expects to see: grade 10
        // shows as "Class 10", the number as "9876543210", and the isd as "+91", which the mobile
        // editor shows as India.
        TestSupport.startServer();
        uid = ReplacementServer.addUser(EMAIL, PASSWORD, "Asha Rao", 10, "9876543210", "+91");
    }

    /** From the home screen of class 10: the login dialog, then the home screen it opens. */
    private void logIn() throws Exception {
        // The grade goes to the first home screen as the "grade" extra, so that screen opens for
        // class 10. newClassShowsItsTextbooksAtHome relies on this when it expects class 10's
        // "Science".
        Grade grade = new Grade();
        grade.setId(10);
        grade.setName("Class 10");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextbooksActivity.class);
        intent.putExtra("grade", grade);
        TextbooksActivity start = TestSupport.launch(TextbooksActivity.class, intent);
        // Tapping the profile button while logged out opens the login dialog, which is why next
        // expects SignUpLoginDialogActivity.
        click(start, R.id.btProfile);
        SignUpLoginDialogActivity dialog = next(SignUpLoginDialogActivity.class);
        type(dialog, R.id.ed_name, EMAIL);
        type(dialog, R.id.ed_password, PASSWORD);
        click(dialog, R.id.btn_signin);
        // A successful sign-in opens a fresh TextbooksActivity. That new screen, not start,
        // becomes home, and later profile clicks go to it.
        home = next(TextbooksActivity.class);
    }

    private ProfileSettingsActivity openProfile() throws Exception {
        click(home, R.id.btProfile);
        return next(ProfileSettingsActivity.class);
    }

    /**
     * The row id picks which editor layout ProfileEditActivity shows. For example,
     * R.id.llMobileNumber gives the mobile field and country picker, and R.id.rlChangePassword
     * gives the three password fields.
     */
    private ProfileEditActivity edit(ProfileSettingsActivity profile, int row) throws Exception {
        click(profile, row);
        return next(ProfileEditActivity.class);
    }

    /** Types into the field and saves; the profile the editor opens next, if any. */
    private ProfileSettingsActivity save(ProfileEditActivity editor, int field, String text) throws Exception {
        type(editor, field, text);
        click(editor, R.id.btnSave);
        // A save that passes validation finishes the editor and reopens the settings screen. A
        // refused save shows a toast and leaves the editor open, so the tests read a null result
        // as a refusal.
        return editor.isFinishing() ? next(ProfileSettingsActivity.class) : null;
    }

    /**
     * This sets the text directly, with no key events, which is enough for the editors that read
     * the field on save.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The textbook names the home screen lists. */
    private static List<String> textbooks(TextbooksActivity home) {
        // Only rows with both getIsSubject and getIsAddtoShow equal to 0 are kept. Rows with
        // either flag set are skipped, so the result holds only plain textbook names, in list
        // order.
        ListView list = (ListView) home.findViewById(R.id.lvTextbooks);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextBookData row = (TextBookData) list.getAdapter().getItem(i);
            if (row.getIsSubject() == 0 && row.getIsAddtoShow() == 0) names.add(row.getTextBookName());
        }
        return names;
    }

    /** What the server holds: the profile it answers, or the answer to a form post. */
    private static JsonObject call(String path, String form) throws Exception {
        // The base address is the system property the application reads for its server, so the
        // test reaches the same replacement server. With a null form this is a GET.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(QuavodorApplication.SERVER_PROPERTY) + path).openConnection();
        if (form != null) {
            // Enabling output turns the request into a POST whose body is the form text. The
            // stream is closed before the response is read.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // The whole body is parsed as one JSON object. Any answer that is not an object makes
            // getAsJsonObject throw, which fails the test.
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }

    private JsonObject serverProfile() throws Exception {
        // The user record sits under the "profile" member of the answer to this GET.
        return call("/userapi/users/" + uid + "?type=profile", null).getAsJsonObject("profile");
    }

    @Test
    public void profileShowsTheStoredValues() throws Exception {
        logIn();
        ProfileSettingsActivity profile = openProfile();
        assertEquals("Asha", text(profile, R.id.tvFirstName));
        assertEquals("Rao", text(profile, R.id.tvLastName));
        assertEquals(EMAIL, text(profile, R.id.tvEmailName));
        assertEquals("9876543210", text(profile, R.id.tvMobileNumber));
        assertEquals("Class 10", text(profile, R.id.tvClass));
        // The user was registered without a username, so the row is empty here. On the server the
        // field is JSON null, as badUsernameAndEmailAreRefused checks.
        assertEquals("", text(profile, R.id.tvUserName));
    }

    @Test
    public void editedFieldsAreSavedAndShownAfterARestart() throws Exception {
        logIn();
        ProfileSettingsActivity profile = openProfile();
        // Each successful save hands back a new settings screen, and the next edit starts from it.
        // All three text fields share the edtvEditProfileItem input.
        profile = save(edit(profile, R.id.llFirstName), R.id.edtvEditProfileItem, "Ashwini");
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast());
        profile = save(edit(profile, R.id.llEmailName), R.id.edtvEditProfileItem, "ashwini@example.com");
        profile = save(edit(profile, R.id.llUserName), R.id.edtvEditProfileItem, "ashwini_r");
        assertEquals("ashwini_r", text(profile, R.id.tvUserName));

        // A restart: the app forgets what it holds in memory and logs in again from its database
        QuavodorApplication.getInstance().setAccountData(null);
        // Clearing both the in-memory account and the profile forces OnBoardingActivity to log in
        // again from what the app stored. The values checked next must therefore have survived
        // outside memory.
        QuavodorApplication.getInstance().setUserProfileData(null);
        TestSupport.launch(OnBoardingActivity.class, null);
        home = next(TextbooksActivity.class);
        profile = openProfile();
        assertEquals("Ashwini", text(profile, R.id.tvFirstName));
        assertEquals("ashwini@example.com", text(profile, R.id.tvEmailName));
        assertEquals("ashwini_r", text(profile, R.id.tvUserName));
        // The username is checked on the server as well, so the edit is known to have been posted
        // and not only kept on the device.
        assertEquals("ashwini_r", serverProfile().get("username").getAsString());
    }

    @Test
    public void badUsernameAndEmailAreRefused() throws Exception {
        logIn();
        ProfileSettingsActivity profile = openProfile();
        ProfileEditActivity editor = edit(profile, R.id.llUserName);
        // "asha" has 4 characters, under the 5-character minimum, so the save is refused and the
        // same editor stays usable for the next try.
        assertNull(save(editor, R.id.edtvEditProfileItem, "asha"));
        assertEquals("Username should be between 5 to 20 characters", ShadowToast.getTextOfLatestToast());
        // "Asha Rao" has 8 characters and passes the length rule, but its capitals and space break
        // the character rule, which gives the second message.
        assertNull(save(editor, R.id.edtvEditProfileItem, "Asha Rao"));
        assertEquals("Invalid username. Username can contain a-z, 0-9, ., - and _ only", ShadowToast.getTextOfLatestToast());
        // The refused editor never finishes by itself, so it is closed by hand before the email
        // row is opened from the same settings screen.
        editor.finish();
        editor = edit(profile, R.id.llEmailName);
        assertNull(save(editor, R.id.edtvEditProfileItem, "asha@example"));
        assertEquals("Please enter a valid email id", ShadowToast.getTextOfLatestToast());
        // No refused value reached the server: the username is still null and the email is
        // unchanged.
        assertTrue(serverProfile().get("username").isJsonNull());
        assertEquals(EMAIL, serverProfile().get("email").getAsString());
    }

    @Test
    public void newNumberInAnotherCountryIsSavedUnverified() throws Exception {
        // Sending an OTP and then posting the code the server recorded leaves the user with a
        // verified mobile before logging in, as the next assertion confirms.
        call("/userapi/verify/phone?op_code=send_otp", "mobile=9876543210");
        call("/userapi/users/" + uid + "/verify/phone?mode=3&version=2",
                "mobile=9876543210&otp=" + ReplacementServer.lastOtp("9876543210"));
        logIn();
        assertEquals(1, new UserManager().getUserProfile().getIs_mobile_verified());
        ProfileEditActivity editor = edit(openProfile(), R.id.llMobileNumber);
        assertEquals("9876543210", text(editor, R.id.edtvEditMobile));
        assertEquals("India", text(editor, R.id.tv_country_name));
        // The picker handler is called directly. Peeking keeps the started intent in the queue, so
        // next can still build the picker, and the same intent is later the request the result
        // answers.
        editor.openCountryPicker(null);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        PickCountryActivity picker = next(PickCountryActivity.class);
        ListView countries = (ListView) picker.findViewById(R.id.pick_country_listview);
        // This is a linear scan for the first country whose text starts with "Nepal".
        int nepal = 0;
        while (!countries.getAdapter().getItem(nepal).toString().startsWith("Nepal")) nepal++;
        shadowOf(countries).performItemClick(nepal);
        // Robolectric does not deliver activity results by itself, so the picker's code and intent
        // are handed to the editor by hand. The country code then changes to "+977".
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+977", text(editor, R.id.tv_country_code));
        ProfileSettingsActivity profile = save(editor, R.id.edtvEditMobile, "9812345678");
        assertEquals("9812345678", text(profile, R.id.tvMobileNumber));
        UserProfileData stored = new UserManager().getUserProfile();
        assertEquals("+977", stored.getIsd());
        // A new number in another country is saved with is_mobile_verified set to 0, both in the
        // local profile and on the server.
        assertEquals(0, stored.getIs_mobile_verified());
        JsonObject server = serverProfile();
        assertEquals("9812345678", server.get("mobile").getAsString());
        assertEquals("+977", server.get("isd").getAsString());
        assertEquals(0, server.get("is_mobile_verified").getAsInt());
    }

    @Test
    public void numberChangedFromTheOtpDialogReturnsToTheChapters() throws Exception {
        logIn();
        // The textbook at position 1 of the home list is the one the editor is expected to return
        // to.
        TextBookData textbook = (TextBookData) ((ListView) home.findViewById(R.id.lvTextbooks)).getAdapter().getItem(1);
        // What the chapter list's OTP dialog passes on "change number"
        Bundle extras = new Bundle();
        // These keys are the ones the editor reads on launch. The "textbook" extra changes where a
        // save goes, to ChapterListActivity instead of the settings screen.
        extras.putInt("clicked_profile_item_to_edit_key", R.id.llMobileNumber);
        extras.putString("selected_profile_item_to_edit_key", "Mobile Number");
        extras.putString("selected_profile_item_to_edit_hint_key", "9876543210");
        extras.putSerializable("textbook", textbook);
        ProfileEditActivity editor = TestSupport.launch(ProfileEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class).putExtras(extras));
        type(editor, R.id.edtvEditMobile, "9123456780");
        click(editor, R.id.btnSave);
        ChapterListActivity chapters = next(ChapterListActivity.class);
        // Textbooks are compared by id because the extra is a deserialized copy, not the same
        // object.
        assertEquals(textbook.getTextbookId(), ((TextBookData) chapters.getIntent().getSerializableExtra("textbook")).getTextbookId());
        assertEquals("9123456780", serverProfile().get("mobile").getAsString());
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        logIn();
        ProfileEditActivity editor = edit(openProfile(), R.id.rlChangePassword);
        List<String> urls = new ArrayList<>();
        // The listener records the address of each request that finishes on the application's
        // queue from now on, including those sent by the saves below.
        QuavodorApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        type(editor, R.id.edtvOldPassword, "wrong1");
        type(editor, R.id.edtvNewPassword, "newpass");
        // The wrong old password is refused and the editor stays open. The new and confirm fields
        // keep their text, so only the old password is typed again.
        assertNull(save(editor, R.id.edtvConfirmPassword, "newpass"));
        assertEquals("Please enter correct password", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.edtvOldPassword, PASSWORD);
        click(editor, R.id.btnSave);
        next(ProfileSettingsActivity.class);
        // Logging in on the server with the new password returns the same uid, which proves the
        // change was applied there. The stored passphrase is updated too.
        assertEquals(uid, call("/userapi/users/authenticate", "username=" + EMAIL + "&password=newpass").get("uid").getAsInt());
        assertEquals("newpass", QuavodorApplication.getInstance().getAccountData().getPassphrase());
        // The passwords go out over HTTPS
        assertTrue(urls.toString(), urls.contains("https://www.learnsite.example/userapi/users/" + uid + "?op_code=change_password"));
    }

    @Test
    public void editorOpensWhenNoProfileIsStored() throws Exception {
        // No logIn runs here, so no profile is stored. The editor must still open and take its
        // label from the extras.
        Bundle extras = new Bundle();
        extras.putInt("clicked_profile_item_to_edit_key", R.id.llFirstName);
        extras.putString("selected_profile_item_to_edit_key", "First Name");
        ProfileEditActivity editor = TestSupport.launch(ProfileEditActivity.class, new Intent().putExtras(extras));
        assertEquals("First Name", text(editor, R.id.tvProfileItemLabel));
    }

    @Test
    public void newClassShowsItsTextbooksAtHome() throws Exception {
        logIn();
        assertTrue(textbooks(home).contains("Science"));
        ProfileEditActivity editor = edit(openProfile(), R.id.llClass);
        Spinner classes = (Spinner) editor.findViewById(R.id.spinnerClass);
        assertEquals("Class 10", ((Grade) classes.getSelectedItem()).getName());
        // This scans the spinner's grades for "Class 9".
        int nine = 0;
        while (!((Grade) classes.getAdapter().getItem(nine)).getName().equals("Class 9")) nine++;
        classes.setSelection(nine);
        // Settling lets the spinner deliver the new selection before save reads it.
        TestSupport.settle();
        click(editor, R.id.btnSave);
        assertEquals("Class 9", text(next(ProfileSettingsActivity.class), R.id.tvClass));
        // The home screen from logIn now lists class 9's textbooks, in this order.
        assertEquals("[Mathematics, English Reader]", textbooks(home).toString());
        // The server's "grade_name" confirms the class change was posted.
        assertEquals("Class 9", serverProfile().get("grade_name").getAsString());
    }
}
