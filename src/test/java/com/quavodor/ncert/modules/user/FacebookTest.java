/*
 * Walks Facebook sign-in through three outcomes against ReplacementServer. A new account goes to
 * FbRegisterActivity, an email already registered with a password goes to FbConnectActivity for
 * linking, and a linked account goes straight to the home screen. setUp starts the server and sets
 * the device's Facebook account through Session.setDeviceAccount, and the register and connect
 * screens then show that account. Tests drive screens through TestSupport, hand class picker
 * results back by hand, and feed some parsed replies straight into onAPIResponse to cover
 * unreadable and failing responses.
 */
package com.quavodor.ncert.modules.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.user.controller.ClassSelectActivity;
import com.quavodor.ncert.modules.user.controller.FbConnectActivity;
import com.quavodor.ncert.modules.user.controller.FbRegisterActivity;
import com.quavodor.ncert.modules.user.controller.ForgotPasswordActivity;
import com.quavodor.ncert.modules.user.controller.OnBoardingActivity;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;
import com.quavodor.ncert.modules.user.model.data.FB_Connect;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;
import com.quavodor.ncert.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: Facebook login, registration and linking through the Facebook stand-in and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    // Ravi Kumar is one of the Facebook accounts the replacement server knows from its data.json
    private static final String RAVI = "ravi.kumar@example.com";
    /**
     * The register screen's FB_Connect data is checked against this URL, so it must match what
     * setDeviceAccount is given.
     */
    private static final String PICTURE = "https://graph.example/1000001/picture.png";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Each test starts with this account on the device, set as id, name, email and picture in
        // that order. A test can override it before it opens any screen.
        Session.setDeviceAccount("1000001", "Ravi Kumar", RAVI, PICTURE);
    }

    @Test
    public void newFacebookAccountRegistersOnItsClass() throws Exception {
        FbRegisterActivity register = signInWithFacebook(dialogFromStart(), FbRegisterActivity.class);
        assertEquals("Ravi Kumar", text(register, R.id.tv_userfullname));
        assertEquals(PICTURE, ((FB_Connect) register.getIntent().getSerializableExtra("fb_data")).getImageUrl());
        assertEquals("Class 10", text(register, R.id.tv_grade));

        TestSupport.click(register, R.id.tv_grade);
        pickClass(register, "Class 9");
        type(register, R.id.ed_mobile, "9876543210");
        type(register, R.id.et_pin_code, "110001");
        TestSupport.click(register, R.id.btn_register);

        TextbooksActivity textbooks = TestSupport.next(TextbooksActivity.class);
        assertTrue(register.isFinishing());
        // isLoggedIn gives 1 once a user is stored and 0 otherwise, as the other tests show.
        assertEquals(1, new UserManager().isLoggedIn());
        assertEquals(9, QuavodorApplication.getInstance().getAccountData().getGradeId());
        assertEquals(RAVI, QuavodorApplication.getInstance().getUserProfileData().getEmail());
        // Only textbook rows are counted, in display order, so Class 9 gives these two ids.
        assertEquals("[9, 10]", textbookIds(textbooks));
    }

    @Test
    public void registeredEmailLinksWithItsPasswordAndLogsInStraightNextTime() throws Exception {
        // addUser returns the new user's id, and the linked account must carry that same id.
        int uid = ReplacementServer.addUser(RAVI, "secret1", "Ravi K", 10, "9876543210", "+91");
        FbConnectActivity connect = signInWithFacebook(dialogFromStart(), FbConnectActivity.class);
        assertEquals("Ravi Kumar", text(connect, R.id.tv_userfullname));

        type(connect, R.id.fb_connect_ed_name, RAVI);
        type(connect, R.id.fb_connect_ed_pass_signin, "wrong1");
        TestSupport.click(connect, R.id.fb_connect_signin_btn);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(connect.isFinishing());
        assertEquals(0, new UserManager().isLoggedIn());
        // A link reply that can't be read ends the wait with a message
        connect.onAPIResponse(new UserApiParser().parseApiResponse("<html>Bad Gateway</html>", RequestTagConstant.FB_ACCOUNT_LINK),
                RequestTagConstant.FB_ACCOUNT_LINK);
        assertEquals("Sorry! Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());

        // The email typed earlier stays in its field, so only the password is retyped.
        type(connect, R.id.fb_connect_ed_pass_signin, "secret1");
        TestSupport.click(connect, R.id.fb_connect_signin_btn);
        TestSupport.next(TextbooksActivity.class);
        assertTrue(connect.isFinishing());
        // The account now in memory is the existing server user, not a new one.
        assertEquals(uid, QuavodorApplication.getInstance().getAccountData().getQuavodorUserID());

        // Logged out, the next Facebook login goes straight in
        QuavodorApplication.getInstance().deleteUser();
        SignUpLoginDialogActivity dialog = TestSupport.launch(SignUpLoginDialogActivity.class, new Intent());
        TextbooksActivity textbooks = signInWithFacebook(dialog, TextbooksActivity.class);
        assertTrue(dialog.isFinishing());
        assertEquals(uid, QuavodorApplication.getInstance().getAccountData().getQuavodorUserID());
        // The list is compared as a string, so the order of the ids matters as well as the set.
        assertEquals("[5, 7, 6]", textbookIds(textbooks));
    }

    @Test
    public void noFacebookAccountOnTheDeviceStaysOnTheDialog() throws Exception {
        // All nulls means no Facebook account on the device, so sign-in is cancelled and no screen
        // or request follows.
        Session.setDeviceAccount(null, null, null, null);
        SignUpLoginDialogActivity dialog = dialogFromStart();
        TestSupport.click(dialog, R.id.llFbSignIn);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No "Please wait.." over the dialog: nothing went to the server
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
        assertFalse(dialog.isFinishing());
        // The cancelled login leaves the button usable: another try is not told to wait
        TestSupport.click(dialog, R.id.llFbSignIn);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAreRefusedAndLinksLeadOn() throws Exception {
        ReplacementServer.addUser(RAVI, "secret1", "Ravi K", 10, "9876543210", "+91");
        // Opened with no class picked while logged out, so the register screen has none
        SignUpLoginDialogActivity dialog = TestSupport.launch(SignUpLoginDialogActivity.class, new Intent());
        FbConnectActivity connect = signInWithFacebook(dialog, FbConnectActivity.class);
        // Submitted with both fields empty: the name check fires first, then the password check
        // once a name is typed.
        TestSupport.click(connect, R.id.fb_connect_signin_btn);
        assertEquals("Name field is empty", ShadowToast.getTextOfLatestToast());
        type(connect, R.id.fb_connect_ed_name, RAVI);
        TestSupport.click(connect, R.id.fb_connect_signin_btn);
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // The forgot link opens ForgotPasswordActivity and leaves the connect screen open. The
        // register link closes the connect screen and opens FbRegisterActivity.
        TestSupport.click(connect, R.id.fb_connect_forget_password);
        TestSupport.next(ForgotPasswordActivity.class);
        TestSupport.click(connect, R.id.fb_connect_register_now);
        assertTrue(connect.isFinishing());

        FbRegisterActivity register = TestSupport.next(FbRegisterActivity.class);
        assertEquals("Ravi Kumar", text(register, R.id.tv_userfullname));
        TestSupport.click(register, R.id.btn_register);
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        type(register, R.id.ed_mobile, "9876543210");
        TestSupport.click(register, R.id.btn_register);
        assertEquals("Select your class", ShadowToast.getTextOfLatestToast());
        // This tap opens the class picker that pickClass then reads.
        TestSupport.click(register, R.id.ll_clearusername);
        pickClass(register, "Class 10");
        TestSupport.click(register, R.id.btn_register);
        // The register checks come in this order: mobile, class, pin present, and then pin
        // validity from the server's reply for 999999.
        assertEquals("Area Pin Code required", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_pin_code, "999999");
        TestSupport.click(register, R.id.btn_register);
        assertEquals("Invalid area pin code", ShadowToast.getTextOfLatestToast());
        // A failed pin code check is reported as such
        register.onAPIResponse(new UserApiParser().parseApiResponse(
                "{\"status\":0,\"error\":{\"code\":500,\"message\":\"Try later\"}}", "VALIDATE_PINCODE"), "VALIDATE_PINCODE");
        // An error reply under VALIDATE_PINCODE gets a generic message, not the server's text, and
        // the screen stays open with nobody logged in.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertEquals(0, new UserManager().isLoggedIn());
    }

    /** From the start: a class picked while logged out, its textbooks, then the login button. */
    private SignUpLoginDialogActivity dialogFromStart() throws Exception {
        // Launched with a MAIN intent, unlike the other launches here.
        OnBoardingActivity onBoarding = TestSupport.launch(OnBoardingActivity.class, new Intent(Intent.ACTION_MAIN));
        TestSupport.click(onBoarding, R.id.classselect_ll);
        pickClass(onBoarding, "Class 10");
        TextbooksActivity textbooks = TestSupport.next(TextbooksActivity.class);
        TestSupport.click(textbooks, R.id.btProfile);
        return TestSupport.next(SignUpLoginDialogActivity.class);
    }

    /** Taps the Facebook button and follows the screen the app opens next. */
    private <T extends Activity> T signInWithFacebook(SignUpLoginDialogActivity dialog, Class<T> screen) throws Exception {
        // The class passed in sets which screen the test expects after the tap.
        TestSupport.click(dialog, R.id.llFbSignIn);
        return TestSupport.next(screen);
    }

    /** Opens the class list the caller asked for, taps the class and hands the result back. */
    private void pickClass(Activity caller, String name) throws Exception {
        ClassSelectActivity classSelect = TestSupport.next(ClassSelectActivity.class);
        // Finds the row by its class_text label and clicks each row that matches. A label with no
        // row leaves nothing clicked.
        ListView list = classSelect.findViewById(R.id.gradelist_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row's view from the adapter to read its label, rather than relying on
            // the list's laid-out children.
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.class_text);
            if (row.getText().toString().equals(name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertTrue(classSelect.isFinishing());
        // Delivers the picker's result to the caller's onActivityResult, because Robolectric does
        // not do it by itself.
        shadowOf(caller).receiveResult(classSelect.getIntent(), shadowOf(classSelect).getResultCode(),
                shadowOf(classSelect).getResultIntent());
        TestSupport.settle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only rows whose isSubject and isAddtoShow are both 0 and returns their ids in display
     * order, formatted as [a, b].
     */
    private static String textbookIds(TextbooksActivity textbooks) {
        ListView list = textbooks.findViewById(R.id.lvTextbooks);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextBookData row = (TextBookData) list.getAdapter().getItem(i);
            if (row.getIsSubject() == 0 && row.getIsAddtoShow() == 0) {
                ids.add(row.getTextbookId());
            }
        }
        return ids.toString();
    }
}
