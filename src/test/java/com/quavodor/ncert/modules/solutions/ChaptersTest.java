/*
 * Exercises a textbook's chapter list, the answer pager, the question list and the video strip
 * under Robolectric against a replacement server. Most tests open class 10's textbooks with
 * classTen, may log in through logIn and signIn, then open Mathematics with openMathematics. rows,
 * page and videos read back what the screens show. Turning the server off mid-test shows which
 * data must come from the cache. One test registers a request listener on the application's queue
 * to turn the server off at a chosen request.
 */
package com.quavodor.ncert.modules.solutions;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.modules.constants.MessageConstants;
import com.quavodor.ncert.modules.download.model.manager.DownloadChapterManager;
import com.quavodor.ncert.modules.solutions.controller.AnswerActivity;
import com.quavodor.ncert.modules.solutions.controller.ChapterListActivity;
import com.quavodor.ncert.modules.solutions.controller.QuestionListActivity;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.controller.VideoActivity;
import com.quavodor.ncert.modules.solutions.utils.HtmlParsingUtil;
import com.quavodor.ncert.modules.user.controller.FillSchoolPromptActivity;
import com.quavodor.ncert.modules.user.controller.LoginFragment;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A textbook's chapters, a chapter's answers, its question list, its videos and the ads among them. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    /**
     * Expected chapter rows in order, each number then name. The ad row appears as its ad view's
     * text between chapters 5 and 6.
     */
    private static final String CHAPTERS = "1. Real Numbers, 2. Polynomials, 3. Pair of Linear Equations in Two Variables, "
            + "4. Quadratic Equations, 5. Arithmetic Progressions, Ad, 6. Triangles";
    /** Asha's number, without its ISD code 91 but with those digits inside it. */
    private static final String MOBILE = "9891234567";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // A phone's screen is touched, so lists keep their first row (here the video strip) at the top
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The ISD code is stored apart from the number, and the OTP dialog must show the two
        // joined.
        ReplacementServer.addUser("asha@example.com", "secret123", "Asha Rao", 10, MOBILE, "91");
    }

    /** Class 10 picked while logged out: its textbooks screen. */
    private static TextbooksActivity classTen() throws Exception {
        Grade grade = new Grade();
        grade.setId(10);
        grade.setName("Class 10");
        // Launched directly with a Grade extra, id 10, skipping class selection.
        return TestSupport.launch(TextbooksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextbooksActivity.class).putExtra("grade", grade));
    }

    /** Row 1 of class 10 (under the Maths header) is the Mathematics textbook, id 5. */
    private static ChapterListActivity openMathematics(TextbooksActivity textbooks) throws Exception {
        ((ListView) textbooks.findViewById(R.id.lvTextbooks)).performItemClick(null, 1, 0);
        return TestSupport.next(ChapterListActivity.class);
    }

    /** Logs in on the login dialog the textbooks screen opens, which then opens the textbooks again. */
    private static TextbooksActivity logIn(TextbooksActivity textbooks) throws Exception {
        // While logged out, the profile button opens the login dialog activity.
        TestSupport.click(textbooks, R.id.btProfile);
        SignUpLoginDialogActivity dialog = TestSupport.next(SignUpLoginDialogActivity.class);
        signIn(dialog);
        return TestSupport.next(TextbooksActivity.class);
    }

    private static void signIn(SignUpLoginDialogActivity dialog) throws Exception {
        // The login form is a fragment of the dialog activity, so the fields are filled in
        // whichever attached fragment is a LoginFragment.
        for (Fragment fragment : dialog.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginFragment) {
                ((EditText) fragment.getView().findViewById(R.id.ed_name)).setText("asha@example.com");
                ((EditText) fragment.getView().findViewById(R.id.ed_password)).setText("secret123");
                assertTrue(fragment.getView().findViewById(R.id.btn_signin).performClick());
            }
        }
        // Settling lets the login response arrive before the next screen is looked for.
        TestSupport.settle();
    }

    /** The text of each row of the chapter list; an ad row shows what its ad view shows. */
    private static List<String> rows(ChapterListActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lvChapterList);
        List<String> rows = new ArrayList<>();
        // Starting after the header views leaves out the video strip. Each row is built afresh
        // with getView, so rows off screen are included.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.tvChapterName);
            // A row without a chapter name view is read as an ad through its adView.
            rows.add(name != null ? ((TextView) row.findViewById(R.id.tvChapterNo)).getText() + " " + name.getText()
                    : ((TextView) row.findViewById(R.id.adView)).getText().toString());
        }
        return rows;
    }

    private static void tapChapter(ChapterListActivity screen, int row) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lvChapterList);
        // Adds the header count so row 0 means the first chapter.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        TestSupport.settle();
    }

    private static String page(ViewPager pager, int position) {
        // Each page's WebView is tagged view plus its position. The HTML last given to
        // loadDataWithBaseURL is what the page shows.
        WebView page = (WebView) pager.findViewWithTag("view" + position);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void chaptersComeFromTheServerThenFromTheCache() throws Exception {
        assertEquals("[" + CHAPTERS + "]", rows(openMathematics(classTen())).toString());
        ReplacementServer.setDown(true);
        // The second opening, with the server down, must show the same rows, so the first load
        // must have cached them.
        assertEquals("[" + CHAPTERS + "]", rows(openMathematics(classTen())).toString());
    }

    @Test
    public void aRefreshAddsTheChapterTheServerGainedToTheCache() throws Exception {
        ChapterListActivity screen = openMathematics(classTen());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from the layout's private field so a pull can be simulated
        // without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        // The server gains chapter 107 after the list was first shown.
        ReplacementServer.addChapter(5, 107, "Circles");
        // Offline, a pull only says so
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored after the offline pull.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pull.onRefresh();
        TestSupport.settle();
        assertEquals("No Internet Access! Please check your network settings and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("[" + CHAPTERS + "]", rows(screen).toString());
        // Online, the new chapter shows and is kept; a downloaded chapter stays downloaded
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Chapter 101 is marked downloaded before the online refresh. Merging in the new chapter
        // must keep that status at 2.
        new DownloadChapterManager().setDownloadStatus(101, 5, 2);
        pull.onRefresh();
        TestSupport.settle();
        assertEquals("[" + CHAPTERS + ", 7. Circles]", rows(screen).toString());
        assertEquals(2, new DownloadChapterManager().getDownloadStatus(101, 5));
        ReplacementServer.setDown(true);
        // Reopening offline shows Circles too, so the refresh rewrote the cache.
        assertEquals("[" + CHAPTERS + ", 7. Circles]", rows(openMathematics(classTen())).toString());
    }

    @Test
    public void aChapterOpensPageAfterPageOfItsSolutions() throws Exception {
        ChapterListActivity chapters = openMathematics(logIn(classTen()));
        tapChapter(chapters, 0);
        // The first tap only asks for storage permission. Once it is granted, the result is
        // delivered by hand and that opens the answers.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(chapters).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chapters.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        AnswerActivity answers = TestSupport.next(AnswerActivity.class);
        ViewPager pager = (ViewPager) answers.findViewById(R.id.vpAnswer);
        assertEquals(4, pager.getAdapter().getCount());
        String[] solutions = {"HCF(135, 225) = <b>45</b>", "6q + 1, 6q + 3 or 6q + 5", "140 = 2 × 2 × 5 × 7", "Hence √5 is irrational"};
        // Question numbers restart per book page, so pages 3 and 4 are Q1 and Q2 again.
        String[] numbers = {"Q1", "Q2", "Q1", "Q2"};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            TestSupport.settle();
            assertTrue(page(pager, i).contains("<b> " + numbers[i] + " :</b>"));
            assertTrue(page(pager, i).contains(solutions[i]));
            // Each page's outer view, tagged mainview plus its position, carries its own ad view.
            assertEquals("Ad", ((TextView) pager.findViewWithTag("mainview" + i).findViewById(R.id.adView)).getText().toString());
        }
    }

    @Test
    public void aFailedSolutionRequestEndsTheSpinnerAndSaysSo() throws Exception {
        ChapterListActivity chapters = openMathematics(logIn(classTen()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The question list comes; the server goes down as the pages ask for their solutions
        QuavodorApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/study_material/")) {
                ReplacementServer.setDown(true);
            }
        });
        tapChapter(chapters, 0);
        ViewPager pager = (ViewPager) TestSupport.next(AnswerActivity.class).findViewById(R.id.vpAnswer);
        assertEquals(MessageConstants.OOPS_SOMETHING_WENT_WRONG, ShadowToast.getTextOfLatestToast());
        // Every page the pager holds must hide its spinner after the failure, not only the current
        // one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.answer_progressBar).getVisibility());
        }
    }

    @Test
    public void aVideoThumbnailIsGivenHalfTheWidthInPixels() {
        String html = HtmlParsingUtil.manipulateHtml("<img class=\"video-image\" src=\"thumb.png\">");
        // Video thumbnails get half of getScreenResizeRatio as their width. With a ratio of 360,
        // for example, the style would read width:180px.
        assertTrue(html, html.contains("style=\"width:" + HtmlParsingUtil.getScreenResizeRatio() / 2 + "px ; height: auto\""));
    }

    @Test
    public void aSolutionsBookShowsOnlyTheQuestionNumber() throws Exception {
        TextbooksActivity textbooks = logIn(classTen());
        ListView books = (ListView) textbooks.findViewById(R.id.lvTextbooks);
        books.performItemClick(null, 2, 0); // Mathematics Practice Book, solutions only
        ChapterListActivity chapters = TestSupport.next(ChapterListActivity.class);
        // This book lists a single chapter.
        assertEquals("[1. Real Numbers]", rows(chapters).toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapChapter(chapters, 0);
        ViewPager pager = (ViewPager) TestSupport.next(AnswerActivity.class).findViewById(R.id.vpAnswer);
        // The page of a solutions-only book has the question number and the solution but not the
        // question text.
        assertTrue(page(pager, 0).contains("<b> Q1 :</b>") && page(pager, 0).contains("LCM = 2<sup>5</sup> × 3 × 101 = 9696"));
        assertFalse(page(pager, 0).contains("Find the LCM"));
    }

    @Test
    public void theQuestionListShowsATabPerPageAndTakesThePagerToTheQuestionPicked() throws Exception {
        ChapterListActivity chapters = openMathematics(logIn(classTen()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapChapter(chapters, 0);
        AnswerActivity answers = TestSupport.next(AnswerActivity.class);
        TestSupport.click(answers, R.id.btQuestionList);
        QuestionListActivity questions = TestSupport.next(QuestionListActivity.class);
        ViewGroup strip = (ViewGroup) ((ViewGroup) questions.findViewById(R.id.tabs)).getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        // One tab per book page that the chapter's questions come from.
        assertEquals("[Page: 7, Page: 11]", tabs.toString());
        // Tapping the second tab moves the tab pager to index 1.
        assertTrue(strip.getChildAt(1).performClick());
        TestSupport.settle();
        ViewPager tabPager = (ViewPager) questions.findViewById(R.id.vpPagerTabs);
        assertEquals(1, tabPager.getCurrentItem());
        ListView list = null;
        for (Fragment fragment : questions.getSupportFragmentManager().getFragments()) {
            // Each tab's fragment is found by the title argument it was created with.
            if ("Page: 11".equals(fragment.getArguments().getString("clikedTabTitle"))) {
                list = (ListView) fragment.getView().findViewById(R.id.lvQuestionList);
            }
        }
        // Row 1 of the second tab is Q.2, and picking it finishes the question list with a result.
        TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvItem);
        assertEquals("Q.2", second.getText().toString());
        assertTrue(second.performClick());
        assertTrue(questions.isFinishing());
        // The result is handed back to the answers screen by hand. Its pager must move to overall
        // index 3, the second question of the second page.
        shadowOf(answers).receiveResult(questions.getIntent(), shadowOf(questions).getResultCode(), shadowOf(questions).getResultIntent());
        assertEquals(3, ((ViewPager) answers.findViewById(R.id.vpAnswer)).getCurrentItem());
    }

    @Test
    public void theOtpGoesToTheNumberWithItsIsdCodeAndTheNumberToEditIsLeftWhole() throws Exception {
        ChapterListActivity chapters = openMathematics(logIn(classTen()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = (ListView) chapters.findViewById(R.id.lvChapterList);
        // Child 1 minus the first visible position is the first chapter row, just past the video
        // header.
        assertTrue(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.ivDownloadStatus).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("We have sent you an OTP on 91" + MOBILE, ((TextView) dialog.findViewById(R.id.dialog_otp_tittle1)).getText().toString());
        assertTrue(dialog.findViewById(R.id.textViewchangePhoneNumber).performClick());
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The hint must be the whole stored number, though it starts with the same digits as the
        // ISD code.
        assertEquals(MOBILE, edit.getStringExtra("selected_profile_item_to_edit_hint_key"));
    }

    /** The cards of the video strip, laid out as the screen shows them. */
    private static RecyclerView videos(ChapterListActivity chapters) {
        // 100 ms of main looper time lets the recycler lay out its cards as children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (RecyclerView) chapters.findViewById(R.id.horizontal_recycler_view);
    }

    @Test
    public void aVideoCardOpensTheVideo() throws Exception {
        RecyclerView videos = videos(openMathematics(logIn(classTen())));
        // The strip holds three videos, and card 0 opens VideoActivity with that video's URL.
        assertEquals(3, videos.getAdapter().getItemCount());
        assertTrue(videos.getChildAt(0).findViewById(R.id.cv).performClick());
        VideoActivity video = TestSupport.next(VideoActivity.class);
        assertEquals("http://img.cdnhost.example/videos/euclid-lemma.mp4", video.getIntent().getStringExtra("videoUrl"));
    }

    @Test
    public void loggedOutTapsAskToLogInFirst() throws Exception {
        ChapterListActivity chapters = openMathematics(classTen());
        assertTrue(videos(chapters).getChildAt(0).findViewById(R.id.cv).performClick());
        // While logged out, a video card only starts the login dialog.
        assertEquals(SignUpLoginDialogActivity.class.getName(),
                shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
        tapChapter(chapters, 0);
        SignUpLoginDialogActivity dialog = TestSupport.next(SignUpLoginDialogActivity.class);
        // A chapter tap flags the login dialog, and the flag travels on to the next screen after
        // login.
        assertTrue(dialog.getIntent().getBooleanExtra("ischapterclicked", false));
        signIn(dialog);
        assertTrue(dialog.isFinishing());
        // After sign-in the dialog finishes, and its result code is handed to the chapter list by
        // hand.
        shadowOf(chapters).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
        // Logged in now, without a school: the school prompt comes before the chapter
        FillSchoolPromptActivity prompt = TestSupport.next(FillSchoolPromptActivity.class);
        assertTrue(prompt.getIntent().getBooleanExtra("ischapterclicked", false));
    }
}
