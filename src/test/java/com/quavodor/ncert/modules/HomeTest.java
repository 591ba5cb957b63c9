/*
 * Drives the app's first screens end to end under Robolectric against the replacement server. It
 * follows each screen the app starts with TestSupport.next and compares the textbook list row by
 * row through rows(). The tests cover onboarding and class choice, the textbooks of a grade, the
 * upgrade pager for each version status, the offline textbook cache, and the daily location alarm.
 * The feedback mail is checked too. logIn creates a stored user, with account and profile, the
 * same way a real login would. Server tracking posts are filtered by path or screen name to see
 * what the app sent.
 */
package com.quavodor.ncert.modules;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.MessageConstants;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.solutions.controller.ChapterListActivity;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.user.controller.ClassSelectActivity;
import com.quavodor.ncert.modules.user.controller.OnBoardingActivity;
import com.quavodor.ncert.modules.user.controller.UpgradeVersionPagerActivity;
import com.quavodor.ncert.modules.user.controller.UpgradeVersionPageDetailActivty;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;
import com.quavodor.ncert.server.ReplacementServer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: launch, the class picker, the textbooks of a class, upgrade screens, the daily alarm, feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Row labels rows() produces for grade 10: "# " marks a subject header, and "ad" marks a row
     * whose view is not a TextView.
     */
    private static final String CLASS_10 = "[# Maths, Mathematics, Mathematics Practice Book, ad, # Science, Science]";

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; the version status, users and down flag some tests change
        // start from the server's reset state.
        TestSupport.startServer();
    }

    /** J1 first run, J2, J3, J20 alarm, J24: pick Class 10 on the first launch, see its textbooks, open one. */
    @Test
    public void firstLaunchPicksClassAndBrowsesItsTextbooks() throws Exception {
        // A plain main intent, as the launcher sends it.
        OnBoardingActivity onBoarding = TestSupport.launch(OnBoardingActivity.class, new Intent(Intent.ACTION_MAIN));
        // On a first run nothing is started until the user picks a class.
        assertNull(shadowOf(onBoarding).peekNextStartedActivity());
        // The splash page view goes out after a 2 s delay, so the clock is advanced before
        // settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.settle();
        assertTrue(screensTracked().contains("Splash"));

        TestSupport.click(onBoarding, R.id.classselect_ll);
        ClassSelectActivity classSelect = TestSupport.next(ClassSelectActivity.class);
        ListView grades = (ListView) classSelect.findViewById(R.id.gradelist_listview);
        // Seven grades are offered; position 4 is the one labelled "Class 10".
        assertEquals(7, grades.getAdapter().getCount());
        grades.performItemClick(null, 4, 0);
        assertTrue(classSelect.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed back to onBoarding by hand.
        shadowOf(onBoarding).receiveResult(new Intent(onBoarding, ClassSelectActivity.class),
                shadowOf(classSelect).getResultCode(), shadowOf(classSelect).getResultIntent());
        assertEquals("Class 10", ((TextView) onBoarding.findViewById(R.id.tv_class)).getText().toString());

        // Receiving the result makes onboarding open the textbooks of the chosen grade.
        TextbooksActivity textbooks = TestSupport.next(TextbooksActivity.class);
        assertEquals(CLASS_10, rows(textbooks).toString());
        // With no stored user, the profile button offers login.
        assertEquals("Login", ((Button) textbooks.findViewById(R.id.btProfile)).getText().toString());
        // The textbook screen schedules the alarm to repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().getIntervalMs());
        TestSupport.click(textbooks, R.id.btFeedback);
        // Feedback opens a chooser, and the mail intent is carried inside it as EXTRA_INTENT.
        Intent mail = shadowOf(textbooks).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(CommonConstant.FEEDBACK_EMAIL_SUBJECT, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        ListView list = (ListView) textbooks.findViewById(R.id.lvTextbooks);
        // Position 0 is the Maths header, so position 1 is the first textbook.
        list.performItemClick(null, 1, 0);
        ChapterListActivity chapters = TestSupport.next(ChapterListActivity.class);
        assertEquals(5, ((TextBookData) chapters.getIntent().getSerializableExtra("textbook")).getTextbookId());
    }

    /** J1 auto-login, J22 ad config, J24: a stored user goes straight to its grade's textbooks; feedback names the account. */
    @Test
    public void storedUserGoesStraightToTextbooksOfItsGrade() throws Exception {
        // Stores a grade 9 account and profile before the launch.
        int uid = logIn(9);
        OnBoardingActivity onBoarding = TestSupport.launch(OnBoardingActivity.class, new Intent(Intent.ACTION_MAIN));
        // With a stored user, onboarding finishes itself and goes on without waiting for input.
        assertTrue(onBoarding.isFinishing());
        // The ad limit the test expects from the server's ad configuration.
        assertEquals(5, QuavodorApplication.getInstance().getAdconfig().getAD_MAX_IN_DAY());

        TextbooksActivity textbooks = TestSupport.next(TextbooksActivity.class);
        // Grade 9 shows two subjects and no ad row.
        assertEquals("[# Maths, Mathematics, # English, English Reader]", rows(textbooks).toString());
        assertEquals("Profile", ((Button) textbooks.findViewById(R.id.btProfile)).getText().toString());

        TestSupport.click(textbooks, R.id.btFeedback);
        Intent mail = shadowOf(textbooks).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + CommonConstant.FEEDBACK_EMAIL, mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT)
                .startsWith(CommonConstant.FEEDBACK_EMAIL_SUBJECT + " ["));
        // The subject's suffix carries the uid that logIn returned.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("-N5-" + uid + "-1-9]"));
    }

    /** J18: not-supported opens the pager with no way to skip; supported opens nothing; a seen advertisement stays away. */
    @Test
    public void versionStatusDecidesUpgradePager() throws Exception {
        ReplacementServer.setVersionStatus("not-supported");
        TestSupport.launch(OnBoardingActivity.class, new Intent(Intent.ACTION_MAIN));
        UpgradeVersionPagerActivity pager = TestSupport.next(UpgradeVersionPagerActivity.class);
        assertTrue(((TextView) pager.findViewById(R.id.tvMessage)).getText().toString().startsWith("This version is no longer supported"));
        // For not-supported, the skip control is hidden, so the pager cannot be dismissed.
        assertEquals(View.GONE, pager.findViewById(R.id.llSkip).getVisibility());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.llPageIndicator).getVisibility());
        TestSupport.click(pager, R.id.btnUpdate);
        assertEquals("market://details?id=com.quavodor.ncert", shadowOf(pager).getNextStartedActivity().getDataString());
        // Tapping update opens the store page but leaves the pager open, so the user cannot get
        // past it.
        assertFalse(pager.isFinishing());
        ViewPager pages = (ViewPager) pager.findViewById(R.id.viewPagerImage);
        ((View) pages.getAdapter().instantiateItem(pages, 1)).performClick();
        UpgradeVersionPageDetailActivty detail = TestSupport.next(UpgradeVersionPageDetailActivty.class);
        assertEquals(((TextView) pager.findViewById(R.id.tvMessage)).getText().toString(), ((TextView) detail.findViewById(R.id.tvMessage)).getText().toString());

        ReplacementServer.setVersionStatus("supported");
        TestSupport.launch(OnBoardingActivity.class, new Intent(Intent.ACTION_MAIN));
        // A supported status starts no new screen.
        assertNull(shadowOf(pager).peekNextStartedActivity());

        ReplacementServer.setVersionStatus("advertisement");
        TestSupport.launch(OnBoardingActivity.class, new Intent(Intent.ACTION_MAIN));
        pager = TestSupport.next(UpgradeVersionPagerActivity.class);
        // For an advertisement, skip is offered and finishes the pager.
        TestSupport.click(pager, R.id.btnSkip);
        assertTrue(pager.isFinishing());
        TestSupport.launch(OnBoardingActivity.class, new Intent(Intent.ACTION_MAIN));
        // Once skipped, the same advertisement is not shown on the next launch.
        assertNull(shadowOf(pager).peekNextStartedActivity());

        // A notice that comes with no images opens with no dots
        AppData noImages = new UserApiParser().parseApiResponse(
                "{\"status\":1,\"data\":{\"status\":\"not-supported\",\"message\":\"Update\",\"images\":[]}}", "TAG_APP_VERSION_UPDATE");
        // The pager is launched directly with a parsed notice, bypassing the server.
        pager = TestSupport.launch(UpgradeVersionPagerActivity.class, new Intent().putExtra("data", noImages));
        // An empty images array leaves the indicator row with no dots.
        assertEquals(0, ((ViewGroup) pager.findViewById(R.id.llPageIndicator)).getChildCount());
    }

    /** J3: with the server down the textbooks of a visited class still show, and the user is told. */
    @Test
    public void serverDownShowsCachedTextbooks() throws Exception {
        // A first online visit fills the cache for grade 10; the screen is finished before the
        // server goes down.
        TestSupport.launch(TextbooksActivity.class, withGrade(10, "Class 10")).finish();
        ReplacementServer.setDown(true);
        TextbooksActivity textbooks = TestSupport.launch(TextbooksActivity.class, withGrade(10, "Class 10"));
        assertEquals(CLASS_10, rows(textbooks).toString());
        // The failed refresh is reported as a toast even though cached rows show.
        assertEquals(MessageConstants.OOPS_SOMETHING_WENT_WRONG, ShadowToast.getTextOfLatestToast());
        textbooks = TestSupport.launch(TextbooksActivity.class, withGrade(9, "Class 9"));
        // Grade 9 was never loaded, so there is nothing cached and the list is empty.
        assertEquals("[]", rows(textbooks).toString());
    }

    /** J20: the daily alarm's receiver posts the kept location of a logged-in user, and clears it once taken. */
    @Test
    public void dailyAlarmPostsKeptLocation() throws Exception {
        TestSupport.launch(TextbooksActivity.class, withGrade(10, "Class 10"));
        // RTC_WAKEUP lets the alarm wake the device at its wall-clock time.
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().peekNextScheduledAlarm().getType());
        SharedPrefUtils.putLatitudeLongitude("28.61", "77.20");
        // Fired with no user stored, the receiver posts nothing and keeps the location.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        TestSupport.settle();
        assertTrue(locationPosts().isEmpty());
        assertEquals("28.61", SharedPrefUtils.getLatitude());

        int uid = ReplacementServer.addUser("ravi@mail.example", "secret12", "Ravi Kumar", 10, "9876543210", "91");
        // Storing a user id is what the next firing needs in order to post.
        SharedPrefUtils.putUserId(uid);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        TestSupport.settle();
        assertEquals(1, locationPosts().size());
        assertEquals("/userapi/users/" + uid + "/location", locationPosts().get(0).get("path"));
        assertEquals("77.20", locationPosts().get(0).get("longitude"));
        // After a successful post the kept latitude is cleared to an empty string.
        assertEquals("", SharedPrefUtils.getLatitude());
    }

    /** Logs in through the server the way LoginFragment does and keeps the account and profile; returns the uid. */
    private static int logIn(int gradeId) throws Exception {
        // Adds a user with the given grade, whose credentials the login below uses.
        ReplacementServer.addUser("asha@mail.example", "secret12", "Asha Rao", gradeId, "9876543210", "91");
        final List<AppData> answers = new ArrayList<>();
        UserManager manager = new UserManager(new UserApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                answers.add(appData);
            }

            @Override
            public void onInternalServerError(String errorMessage, String requestTag) {
            }

            @Override
            public void onAPIParsingException(JSONException jsonException, String requestTag) {
            }
        });
        AccountData login = new AccountData();
        login.setEmail("asha@mail.example");
        login.setPassphrase("secret12");
        // The answers list is filled in arrival order: the login answer arrives first, so it sits
        // at index 0.
        manager.doLogin(RequestTagConstant.REGISTRATION, login);
        TestSupport.settle();
        AccountData account = (AccountData) answers.get(0);
        // The user id is stored in preferences as well as in the database, as the launch path
        // expects.
        SharedPrefUtils.putUserId(account.getQuavodorUserID());
        manager.saveDataOrUpdateRegisterData(account);
        // The rewards call's answer arrives second and is the UserProfileData saved below.
        manager.doUserRewardsCall("REWARDS_AND_BADGES", account.getQuavodorUserID());
        TestSupport.settle();
        manager.saveDataOrUpdateProfileData((UserProfileData) answers.get(1));
        return account.getQuavodorUserID();
    }

    /**
     * Builds the intent that opens TextbooksActivity for one grade, with the grade passed as the
     * "grade" extra.
     */
    private static Intent withGrade(int id, String name) {
        Grade grade = new Grade();
        grade.setId(id);
        grade.setName(name);
        return new Intent(RuntimeEnvironment.getApplication(), TextbooksActivity.class).putExtra("grade", grade);
    }

    /** What each row of the textbook list shows: "# subject", a textbook's name, or "ad". */
    private static List<String> rows(TextbooksActivity textbooks) {
        ListView list = (ListView) textbooks.findViewById(R.id.lvTextbooks);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view inflates a fresh row each time, so no row reuses
            // another's text.
            View row = list.getAdapter().getView(i, null, list);
            String text = row instanceof TextView ? ((TextView) row).getText().toString() : "ad";
            // View type 0 marks a subject header.
            rows.add(list.getAdapter().getItemViewType(i) == 0 ? "# " + text : text);
        }
        return rows;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    private static List<String> screensTracked() {
        List<String> screens = new ArrayList<>();
        for (Map<String, String> post : ReplacementServer.tracking()) {
            // Records entry 0's screen name for every post; posts without one add null.
            screens.add(post.get("0[trackingData][screenName]"));
        }
        return screens;
    }

    private static List<Map<String, String>> locationPosts() {
        List<Map<String, String>> posts = new ArrayList<>();
        for (Map<String, String> post : ReplacementServer.tracking()) {
            // Every post is assumed to have a "path" entry; a post without one would throw here.
            if (post.get("path").endsWith("/location")) {
                posts.add(post);
            }
        }
        return posts;
    }
}
