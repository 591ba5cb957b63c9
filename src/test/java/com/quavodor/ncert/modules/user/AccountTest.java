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
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.user.controller.ClassSelectActivity;
import com.quavodor.ncert.modules.user.controller.OnBoardingActivity;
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

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        QuavodorApplication.getInstance().getRequestQueue().addRequestFinishedListener(
                new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        requests.add((request.getMethod() == Request.Method.POST ? "POST " : "GET ")
                                + request.getUrl().replaceFirst("^https?://[^/]+", ""));
                    }
                });
    }

    @Test
    public void signUpLandsOnTextbooksOfTheChosenClass() throws Exception {
        TextbooksActivity home = homeOfClass(3);
        assertEquals("Class 9", QuavodorApplication.getInstance().getLoggedoutGrade().getName());
        TestSupport.click(home, R.id.btProfile);
        SignUpLoginDialogActivity dialog = TestSupport.next(SignUpLoginDialogActivity.class);
        View form = signUpForm(dialog);
        assertEquals("Class 9", text(form, R.id.tv_class));
        assertEquals("+91", text(form, R.id.tv_country_code));

        form.findViewById(R.id.rl_classselector).performClick();
        pickClass(dialog, TestSupport.next(ClassSelectActivity.class), 4);
        assertEquals("Class 10", text(form, R.id.tv_class));

        fill(form, "Asha Rao", "asha@example.org", "secret1", "9876543210", "110001");
        form.findViewById(R.id.btn_signup).performClick();
        TestSupport.settle();

        TextbooksActivity textbooks = TestSupport.next(TextbooksActivity.class);
        assertTrue(dialog.isFinishing());
        assertTrue(home.isFinishing());
        assertTrue(SharedPrefUtils.getLoggedInUser() > 0);
        assertEquals(10, QuavodorApplication.getInstance().getAccountData().getGradeId());
        assertEquals("Profile", text(textbooks.getWindow().getDecorView(), R.id.btProfile));
        assertTrue(names(textbooks).contains("Science"));
        assertFalse(names(textbooks).contains("English Reader"));
    }

    /** Starts the app, picks the class at this row and returns the home screen that opens. */
    private TextbooksActivity homeOfClass(int row) throws Exception {
        OnBoardingActivity onBoarding = TestSupport.launch(OnBoardingActivity.class, null);
        TestSupport.click(onBoarding, R.id.classselect_ll);
        pickClass(onBoarding, TestSupport.next(ClassSelectActivity.class), row);
        return TestSupport.next(TextbooksActivity.class);
    }

    /** Taps a row of the class list and hands its result to the screen that asked. */
    private static void pickClass(Activity caller, ClassSelectActivity classSelect, int row) throws Exception {
        ListView list = (ListView) classSelect.findViewById(R.id.gradelist_listview);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(classSelect.isFinishing());
        shadowOf(caller).receiveResult(classSelect.getIntent(), shadowOf(classSelect).getResultCode(),
                shadowOf(classSelect).getResultIntent());
        TestSupport.settle();
    }

    /** Selects the SIGN UP tab and returns the sign-up form. */
    private static View signUpForm(SignUpLoginDialogActivity dialog) throws Exception {
        TabLayout tabs = (TabLayout) dialog.findViewById(R.id.tabs);
        assertEquals("SIGN UP", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        TestSupport.settle();
        for (Fragment fragment : ((FragmentActivity) dialog).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignupFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no sign-up form");
    }

    private static void fill(View form, String name, String email, String password, String mobile, String pin) {
        ((EditText) form.findViewById(R.id.ed_name)).setText(name);
        ((EditText) form.findViewById(R.id.ed_email)).setText(email);
        ((EditText) form.findViewById(R.id.ed_pass)).setText(password);
        ((EditText) form.findViewById(R.id.ed_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.et_pin_code)).setText(pin);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> names(TextbooksActivity textbooks) {
        ListView list = (ListView) textbooks.findViewById(R.id.lvTextbooks);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextBookData) list.getAdapter().getItem(i)).getTextBookName());
        }
        return names;
    }
}
