/*
 * Drives the email account screens end to end under Robolectric against ReplacementServer. Each
 * test launches screens through TestSupport, taps views and hands picker results back by hand,
 * then checks toasts, which screens are finishing, the stored login and the requests that went
 * out. setUp starts the server and adds one listener to the app's Volley queue, so every finished
 * request lands in the requests and plain lists that the tests search afterwards. Helpers at the
 * end wrap the repeated steps: choosing a class from the start screen, tapping picker rows,
 * filling and submitting the login and sign-up forms, and reading text and textbook names off
 * screens.
 */
package com.quavodor.ncert.modules.user;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.solutions.controller.ChapterListActivity;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.user.controller.ClassSelectActivity;
import com.quavodor.ncert.modules.user.controller.FillSchoolPromptActivity;
import com.quavodor.ncert.modules.user.controller.ForgotPasswordActivity;
import com.quavodor.ncert.modules.user.controller.LoginFragment;
import com.quavodor.ncert.modules.user.controller.OnBoardingActivity;
import com.quavodor.ncert.modules.user.controller.PickCountryActivity;
import com.quavodor.ncert.modules.user.controller.ProfileEditActivity;
import com.quavodor.ncert.modules.user.controller.ProfileSettingsActivity;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;
import com.quavodor.ncert.modules.user.controller.SignupFragment;
import com.quavodor.ncert.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email accounts: sign up, log in, forgot password, and the routing that follows. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Every request the app made, as "METHOD path?query". */
    private final List<String> requests = new ArrayList<>();
    /** Requests to the account server that went out in plain HTTP. */
    private final List<String> plain = new ArrayList<>();

    /**
     * Runs before each test and adds the listener before any screen is launched, so requests sent
     * while a screen is being created are recorded too.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Volley calls this listener once per finished request, whether it succeeded or failed, so
        // a request counts even when the server refuses it.
        QuavodorApplication.getInstance().getRequestQueue().addRequestFinishedListener(
                new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        requests.add((request.getMethod() == Request.Method.POST ? "POST " : "GET ")
                                + request.getUrl().replaceFirst("^https?://[^/]+", ""));
                        if (request.getUrl().startsWith("http://www.learnsite.example")) plain.add(request.getUrl());
                    }
                });
    }

    /**
     * Row 3 of the class list is Class 9 and row 4 is Class 10, so the form first shows the
     * logged-out class. The test then changes the class to Class 10 and the country to Nepal
     * before it submits.
     */
    @Test
    public void signUpLandsOnTextbooksOfTheChosenClass() throws Exception {
        TextbooksActivity home = homeOfClass(3);
        assertEquals("Class 9", QuavodorApplication.getInstance().getLoggedoutGrade().getName());
        TestSupport.click(home, R.id.btProfile);
        SignUpLoginDialogActivity dialog = TestSupport.next(SignUpLoginDialogActivity.class);
        View form = signUpForm(dialog);
        assertEquals("Class 9", text(form, R.id.tv_class));
        assertEquals("+91", text(form, R.id.tv_country_code));

        // The class picker is opened from the form, but its result goes to the dialog, which hosts
        // the form's fragment.
        form.findViewById(R.id.rl_classselector).performClick();
        pickClass(dialog, TestSupport.next(ClassSelectActivity.class), 4);
        assertEquals("Class 10", text(form, R.id.tv_class));
        form.findViewById(R.id.tv_country_code).performClick();
        PickCountryActivity countries = TestSupport.next(PickCountryActivity.class);
        ListView list = (ListView) countries.findViewById(R.id.pick_country_listview);
        // Looks up the Nepal row by its label rather than by a fixed index, so the order of the
        // country list doesn't matter.
        int nepal = 0;
        while (!list.getAdapter().getItem(nepal).equals("Nepal (+977)")) {
            nepal++;
        }
        pickRow(dialog, countries, R.id.pick_country_listview, nepal);
        assertEquals("+977", text(form, R.id.tv_country_code));

        fill(form, "Asha Rao", "asha@example.org", "secret1", "9876543210", "110001");
        form.findViewById(R.id.btn_signup).performClick();
        // Called after each tap that sends a request, before the asserts read its outcome.
        TestSupport.settle();

        TextbooksActivity textbooks = TestSupport.next(TextbooksActivity.class);
        // Both screens finish here because the account's class 10 differs from the logged-out
        // class 9. In the login test the class is unchanged and the older home screen stays.
        assertTrue(dialog.isFinishing());
        assertTrue(home.isFinishing());
        // The stored user id is -1 when nobody is logged in, as other tests assert, so any
        // positive id means the sign-up was saved.
        assertTrue(SharedPrefUtils.getLoggedInUser() > 0);
        assertEquals(10, QuavodorApplication.getInstance().getAccountData().getGradeId());
        assertEquals("Profile", text(textbooks.getWindow().getDecorView(), R.id.btProfile));
        // Checks that the textbook list follows the new account's grade.
        assertTrue(names(textbooks).contains("Science"));
        assertFalse(names(textbooks).contains("English Reader"));
        // The pin code typed on the form must have been sent to the server for checking.
        assertTrue(requests.toString(), requests.contains("GET /userapi/cities?op_code=validate_pincode&version=2&pincode=110001"));
        // The code chosen in the picker, not the default +91, is what ends up on the profile.
        assertEquals("+977", QuavodorApplication.getInstance().getUserProfileData().getIsd());
        assertEquals("9876543210", QuavodorApplication.getInstance().getUserProfileData().getMobileNumber());
        assertEquals("[]", plain.toString());
    }

    /**
     * Each case breaks one field and leaves the pin empty. The last case fills every field
     * correctly but has no class picked, and its message is about the class, not the pin, so the
     * class check runs before the pin check.
     */
    @Test
    public void signUpRefusesEachBadFieldBeforeAnyRequest() throws Exception {
        SignUpLoginDialogActivity dialog = TestSupport.launch(SignUpLoginDialogActivity.class, null);
        View form = signUpForm(dialog);
        String[][] cases = {
                {"", "asha@example.org", "secret1", "9876543210", "Name field is empty"},
                {"Asha Rao", "", "secret1", "9876543210", "Please enter your email id"},
                {"Asha Rao", "asha@example", "secret1", "9876543210", "Please enter a valid email id"},
                {"Asha Rao", "asha@example.org", "", "9876543210", "Please enter password"},
                {"Asha Rao", "asha@example.org", "abc", "9876543210", "Password should be between 4 to 20 characters"},
                {"Asha Rao", "asha@example.org", "secret1", "", "Please enter your mobile number"},
                {"Asha Rao", "asha@example.org", "secret1", "98765", "Please enter a valid 10 digit mobile number"},
                {"Asha R2", "asha@example.org", "secret1", "9876543210", "Name can contain letters, spaces and dots only"},
                {"Asha Rao", "asha@example.org", "secret1", "9876543210", "Select your class"}};
        // fill rewrites all five fields each round, so a bad value from one case never carries
        // into the next. Only the latest toast is compared, so each tap must raise a new one.
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3], "");
            form.findViewById(R.id.btn_signup).performClick();
            TestSupport.settle();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // With Class 10 now picked and the other fields from the last case still valid, only the
        // pin code is left to fail.
        form.findViewById(R.id.rl_classselector).performClick();
        pickClass(dialog, TestSupport.next(ClassSelectActivity.class), 4);
        // In India the pin code is checked: its length here, then by the server
        String[][] pins = {{"", "Area Pin Code required"}, {"11000", "Invalid Pin Code, 6 digit required"},
                {"999999", "Invalid area pin code"}};
        // An empty pin and a 5-digit pin are refused on the device. Only 999999 has the right
        // length, so only it goes to the server, and the reply reports it invalid.
        for (String[] pin : pins) {
            ((EditText) form.findViewById(R.id.et_pin_code)).setText(pin[0]);
            form.findViewById(R.id.btn_signup).performClick();
            TestSupport.settle();
            assertEquals(pin[1], ShadowToast.getTextOfLatestToast());
        }
        // No case in this test got far enough to post the new user.
        assertFalse(requests.toString(), requests.toString().contains("POST /userapi/users"));
        // Counts matches by splitting: text with one validate_pincode splits into 2 pieces, so
        // length minus 1 is 1. The list's string ends with ']', so split can't drop a match at the
        // very end.
        assertEquals(1, requests.toString().split("validate_pincode").length - 1);
        assertFalse(dialog.isFinishing());
        assertEquals(-1, SharedPrefUtils.getLoggedInUser());
    }

    /**
     * The email is registered on the server first, so the server refuses the duplicate. Setting
     * the country to NP makes the form default to +977 and leaves out the pin code.
     */
    @Test
    public void signUpWithATakenEmailShowsTheServersMessage() throws Exception {
        ReplacementServer.addUser("asha@example.org", "other1", "Asha Rao", 9, "9876500000", "+91");
        // Outside India no pin code is asked for
        ReplacementServer.setCountry("NP");
        SignUpLoginDialogActivity dialog = TestSupport.launch(SignUpLoginDialogActivity.class, null);
        View form = signUpForm(dialog);
        assertEquals("+977", text(form, R.id.tv_country_code));
        form.findViewById(R.id.rl_classselector).performClick();
        pickClass(dialog, TestSupport.next(ClassSelectActivity.class), 4);
        fill(form, "Asha Rao", "asha@example.org", "secret1", "9876543210", "");
        form.findViewById(R.id.btn_signup).performClick();
        TestSupport.settle();

        // The toast repeats the server's own message text.
        assertEquals("The email asha@example.org is already registered. Please log in.", ShadowToast.getTextOfLatestToast());
        assertFalse(requests.toString().contains("validate_pincode"));
        assertFalse(dialog.isFinishing());
        assertEquals(-1, SharedPrefUtils.getLoggedInUser());
    }

    /**
     * A bad login must leave no stored user, and the correct one must open a new home screen.
     * After the in-memory account, profile and class are cleared, a fresh start from
     * OnBoardingActivity must go straight to the logged-in home screen.
     */
    @Test
    public void loginWithTheRightPasswordOnlyAndStayLoggedInAfterARestart() throws Exception {
        ReplacementServer.addUser("ravi@example.org", "pass123", "Ravi Kumar", 10, "9876500000", "+91");
        TextbooksActivity home = homeOfClass(4);
        TestSupport.click(home, R.id.btProfile);
        SignUpLoginDialogActivity dialog = TestSupport.next(SignUpLoginDialogActivity.class);

        // An empty first field gets the same message as the name check on the sign-up form.
        logIn(dialog, "", "pass123");
        assertEquals("Name field is empty", ShadowToast.getTextOfLatestToast());
        logIn(dialog, "ravi@example.org", "wrong12");
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        assertEquals(-1, SharedPrefUtils.getLoggedInUser());

        logIn(dialog, "ravi@example.org", "pass123");
        TestSupport.next(TextbooksActivity.class);
        assertTrue(dialog.isFinishing());
        // Same class as the one picked: the older home screen stays
        assertFalse(home.isFinishing());
        assertEquals("ravi@example.org", QuavodorApplication.getInstance().getAccountData().getEmail());
        // Logging in also loads the ad configuration.
        assertTrue(QuavodorApplication.getInstance().getAdconfig() != null);

        // A restart: the app's memory is gone, the database and preferences stay
        QuavodorApplication.getInstance().setAccountData(null);
        QuavodorApplication.getInstance().setUserProfileData(null);
        QuavodorApplication.getInstance().setLoggedoutGrade(null);
        // With only the stored login left, the start screen must skip the class picker, open the
        // home screen directly and reload the profile.
        TestSupport.launch(OnBoardingActivity.class, null);
        TextbooksActivity again = TestSupport.next(TextbooksActivity.class);
        assertEquals("Profile", text(again.getWindow().getDecorView(), R.id.btProfile));
        assertEquals("Ravi Kumar", QuavodorApplication.getInstance().getUserProfileData().getUserFirstName()
                + " " + QuavodorApplication.getInstance().getUserProfileData().getUserLastName());
        assertTrue(names(again).contains("Science"));
        assertEquals("[]", plain.toString());
    }

    /**
     * Tapping a chapter while logged out opens the dialog with the ischapterclicked flag. After
     * login the dialog finishes with result code 9, which the test hands to the chapter list; the
     * list then opens the school prompt and passes the flag along.
     */
    @Test
    public void loginFromAChapterTapComesBackToTheChapters() throws Exception {
        ReplacementServer.addUser("ravi@example.org", "pass123", "Ravi Kumar", 10, "9876500000", "+91");
        TextbooksActivity home = homeOfClass(4);
        ListView books = (ListView) home.findViewById(R.id.lvTextbooks);
        int row = names(home).indexOf("Science");
        // Taps the Science row by its position in the name list, and that position also serves as
        // the row id.
        books.performItemClick(books.getAdapter().getView(row, null, books), row, row);
        ChapterListActivity chapters = TestSupport.next(ChapterListActivity.class);
        ListView list = (ListView) chapters.findViewById(R.id.lvChapterList);
        // Taps row 1 of the chapter list. For a logged-out user this opens the login dialog
        // instead of the chapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        SignUpLoginDialogActivity dialog = TestSupport.next(SignUpLoginDialogActivity.class);
        assertTrue(dialog.getIntent().getBooleanExtra("ischapterclicked", false));

        logIn(dialog, "ravi@example.org", "pass123");
        assertTrue(dialog.isFinishing());
        assertEquals(9, shadowOf(dialog).getResultCode());
        // Robolectric does not route results back by itself, so the dialog's result code 9 is
        // delivered to the chapter list's onActivityResult here.
        shadowOf(chapters).receiveResult(dialog.getIntent(), 9, null);
        TestSupport.settle();
        assertFalse(chapters.isFinishing());
        // The user has no school yet, so the chapter screen asks for one
        Intent prompt = shadowOf(chapters).getNextStartedActivity();
        assertEquals(FillSchoolPromptActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getBooleanExtra("ischapterclicked", false));
    }

    /**
     * Whitespace only counts as empty and is refused on the device. The unknown email and the
     * known email each reach the server, so exactly 2 forgot_password requests are expected.
     */
    @Test
    public void forgotPasswordAnswersKnownUnknownAndEmpty() throws Exception {
        ReplacementServer.addUser("ravi@example.org", "pass123", "Ravi Kumar", 10, "9876500000", "+91");
        SignUpLoginDialogActivity dialog = TestSupport.launch(SignUpLoginDialogActivity.class, null);
        page(dialog, LoginFragment.class).findViewById(R.id.tv_forgetpassword).performClick();
        ForgotPasswordActivity forgot = TestSupport.next(ForgotPasswordActivity.class);
        EditText email = (EditText) forgot.findViewById(R.id.dialog_forget_password_email_edittext);

        email.setText("  ");
        TestSupport.click(forgot, R.id.dialog_forget_password_okBtn);
        assertEquals("Please enter email id.", ShadowToast.getTextOfLatestToast());
        email.setText("nobody@example.org");
        TestSupport.click(forgot, R.id.dialog_forget_password_okBtn);
        assertEquals("No account is registered with nobody@example.org", ShadowToast.getTextOfLatestToast());
        email.setText("ravi@example.org");
        TestSupport.click(forgot, R.id.dialog_forget_password_okBtn);
        assertEquals("A link to reset your password has been sent to ravi@example.org", ShadowToast.getTextOfLatestToast());
        assertEquals(2, requests.toString().split("forgot_password").length - 1);
    }

    @Test
    public void logoutFromTheHomeScreen() throws Exception {
        ReplacementServer.addUser("ravi@example.org", "pass123", "Ravi Kumar", 10, "9876500000", "+91");
        TextbooksActivity home = homeOfClass(4);
        // The logout button is hidden while logged out.
        assertEquals(View.GONE, home.findViewById(R.id.btLogout).getVisibility());
        TestSupport.click(home, R.id.btProfile);
        logIn(TestSupport.next(SignUpLoginDialogActivity.class), "ravi@example.org", "pass123");
        TextbooksActivity textbooks = TestSupport.next(TextbooksActivity.class);
        // Logging out calls the server's logout path, clears the account from memory, closes the
        // home screen and returns to the start screen.
        TestSupport.click(textbooks, R.id.btLogout);
        assertTrue(requests.toString(), requests.contains("GET /mnapi/json/logout/"));
        assertEquals(null, QuavodorApplication.getInstance().getAccountData());
        assertTrue(textbooks.isFinishing());
        TestSupport.next(OnBoardingActivity.class);
    }

    @Test
    public void anAccountTheServerNoLongerKnowsIsLoggedOut() throws Exception {
        ReplacementServer.addUser("ravi@example.org", "pass123", "Ravi Kumar", 10, "9876500000", "+91");
        TextbooksActivity home = homeOfClass(4);
        TestSupport.click(home, R.id.btProfile);
        SignUpLoginDialogActivity dialog = TestSupport.next(SignUpLoginDialogActivity.class);
        logIn(dialog, "ravi@example.org", "pass123");
        TextbooksActivity textbooks = TestSupport.next(TextbooksActivity.class);
        // Clearing the server after login makes the next profile save answer User not found.
        ReplacementServer.reset();

        TestSupport.click(textbooks, R.id.btProfile);
        ProfileSettingsActivity profile = TestSupport.next(ProfileSettingsActivity.class);
        TestSupport.click(profile, R.id.llFirstName);
        ProfileEditActivity edit = TestSupport.next(ProfileEditActivity.class);
        ((EditText) edit.findViewById(R.id.edtvEditProfileItem)).setText("Ravindra");
        // The save is the first request after the reset. Its User not found reply makes the app
        // call the logout path and clear the stored and in-memory account.
        TestSupport.click(edit, R.id.btnSave);

        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.toString(), requests.contains("GET /mnapi/json/logout/"));
        assertEquals(-1, SharedPrefUtils.getLoggedInUser());
        assertEquals(null, QuavodorApplication.getInstance().getAccountData());
        TestSupport.next(OnBoardingActivity.class);
    }

    /** Starts the app, picks the class at this row and returns the home screen that opens. */
    private TextbooksActivity homeOfClass(int row) throws Exception {
        // Each call launches a new start screen, so the home screen it returns is always a new
        // one.
        OnBoardingActivity onBoarding = TestSupport.launch(OnBoardingActivity.class, null);
        TestSupport.click(onBoarding, R.id.classselect_ll);
        pickClass(onBoarding, TestSupport.next(ClassSelectActivity.class), row);
        return TestSupport.next(TextbooksActivity.class);
    }

    /**
     * row is an index into the class list; the asserts in these tests show that 3 is Class 9 and 4
     * is Class 10.
     */
    private static void pickClass(Activity caller, ClassSelectActivity classSelect, int row) throws Exception {
        pickRow(caller, classSelect, R.id.gradelist_listview, row);
    }

    /** Taps a row of a picker's list and hands the picker's result to the screen that asked. */
    private static void pickRow(Activity caller, Activity picker, int listId, int row) throws Exception {
        ListView list = (ListView) picker.findViewById(listId);
        // The row index is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The picker must close itself once a row is picked.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and data to the caller's onActivityResult, matched by the
        // picker's starting intent.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        TestSupport.settle();
    }

    /** Types into the LOGIN tab's form and taps its button. */
    private static void logIn(SignUpLoginDialogActivity dialog, String name, String password) throws Exception {
        // Reads the login fragment's view, so the dialog must already have created its pages;
        // otherwise page throws.
        View form = page(dialog, LoginFragment.class);
        ((EditText) form.findViewById(R.id.ed_name)).setText(name);
        ((EditText) form.findViewById(R.id.ed_password)).setText(password);
        form.findViewById(R.id.btn_signin).performClick();
        TestSupport.settle();
    }

    /** The view of the dialog's page held by a fragment of this class. */
    private static View page(SignUpLoginDialogActivity dialog, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given class. A fragment whose view has not
        // been created yet gives null.
        for (Fragment fragment : ((FragmentActivity) dialog).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // The failure names the missing page, instead of a NullPointerException turning up later.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Selects the SIGN UP tab and returns the sign-up form. */
    private static View signUpForm(SignUpLoginDialogActivity dialog) throws Exception {
        TabLayout tabs = (TabLayout) dialog.findViewById(R.id.tabs);
        // Guards the tab index: if the tabs were reordered, the test fails here before the wrong
        // form is used.
        assertEquals("SIGN UP", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        TestSupport.settle();
        return page(dialog, SignupFragment.class);
    }

    /**
     * Sets all five fields on every call, pin included, so an empty string clears a value left
     * from an earlier call.
     */
    private static void fill(View form, String name, String email, String password, String mobile, String pin) {
        ((EditText) form.findViewById(R.id.ed_name)).setText(name);
        ((EditText) form.findViewById(R.id.ed_email)).setText(email);
        ((EditText) form.findViewById(R.id.ed_pass)).setText(password);
        ((EditText) form.findViewById(R.id.ed_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.et_pin_code)).setText(pin);
    }

    /**
     * Reads text from any descendant of root; the view must be a TextView, or the cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the name of every row in the order shown; every adapter item must be a TextBookData.
     */
    private static List<String> names(TextbooksActivity textbooks) {
        ListView list = (ListView) textbooks.findViewById(R.id.lvTextbooks);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextBookData) list.getAdapter().getItem(i)).getTextBookName());
        }
        return names;
    }
}
