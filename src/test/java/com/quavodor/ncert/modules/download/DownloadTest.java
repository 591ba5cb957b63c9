/*
 * Drives the chapter download flow end to end under Robolectric against a replacement server. Most
 * tests log in and open the Mathematics chapter list through openChapters, then tap a row's
 * download icon and answer the OTP dialog, often through verifyAndDownload. The shadow application
 * queues each service start the app requests. next takes the next queued start of a given class,
 * and runService replays it through a parcel and runs it, so a start must be triggered before it
 * can be run. Results are read back as DownloadChapterManager status codes and as files under
 * FileManager's root or the app files directory. The tests expect 0 after a delete, 1 while a
 * download is queued and 2 once it has finished.
 */
package com.quavodor.ncert.modules.download;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.download.controller.DownloadChapterService;
import com.quavodor.ncert.modules.download.controller.DownloadService;
import com.quavodor.ncert.modules.download.model.data.ChapterDownloadData;
import com.quavodor.ncert.modules.download.model.data.DownloadData;
import com.quavodor.ncert.modules.download.model.manager.DownloadChapterManager;
import com.quavodor.ncert.modules.download.model.manager.FileManager;
import com.quavodor.ncert.modules.solutions.controller.AnswerActivity;
import com.quavodor.ncert.modules.solutions.controller.ChapterListActivity;
import com.quavodor.ncert.modules.solutions.controller.OtpListenerService;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.user.controller.ProfileEditActivity;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;
import com.quavodor.ncert.server.ReplacementServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 download a chapter, read it offline, delete it; J9 verify the mobile number by OTP first. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Number stored for the test user. The OTP dialog title must show it after the 91 ISD code,
     * and it is the key under which the server's last OTP is looked up.
     */
    private static final String MOBILE = "9876543210";

    @Before
    public void setUp() throws Exception {
        // Every test begins with a call to start the replacement server, then grants storage
        // permission so a chapter tap is not held up by a permission request.
        TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void otpVerifiesTheNumberBeforeTheFirstDownload() throws Exception {
        // A first tap on row 0's icon by a user whose number is unverified opens the OTP dialog
        // instead of downloading.
        ChapterListActivity chapters = openChapters();
        assertTrue(icon(chapters, 0).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("We have sent you an OTP on 91" + MOBILE, text(dialog, R.id.dialog_otp_tittle1));
        // The OTP listener service stores the code the server sent where Utils.getSavedOTP reads
        // it, and that code must equal the server's last OTP for this number.
        runService(OtpListenerService.class);
        String otp = Utils.getSavedOTP(chapters);
        assertEquals(ReplacementServer.lastOtp(MOBILE), otp);

        ((EditText) dialog.findViewById(R.id.editTextOtp)).setText(otp.equals("000000") ? "000001" : "000000");
        // The code typed just above always differs from the real one: it is 000000, or 000001 when
        // the real OTP is 000000. The dialog must stay open with an error toast.
        dialog.findViewById(R.id.btDownload).performClick();
        TestSupport.settle();
        assertEquals("The OTP you entered is incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editTextOtp)).setText(otp);
        // Typing the real code closes the dialog, marks the profile verified and queues a
        // DownloadService start.
        dialog.findViewById(R.id.btDownload).performClick();
        TestSupport.settle();
        assertEquals("Mobile number verified", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(1, QuavodorApplication.getInstance().getUserProfileData().getIs_mobile_verified());
        // next only takes the queued start and does not run it, which is why chapter 101 of
        // textbook 5 is still at status 1.
        assertNotNull(next(DownloadService.class));
        assertEquals(1, new DownloadChapterManager().getDownloadStatus(101, 5));
    }

    @Test
    public void downloadedChapterOpensOfflineAndIsDeleted() throws Exception {
        ChapterListActivity chapters = openChapters();
        verifyAndDownload(chapters, 0);
        // The service downloads off the test thread, so the test polls until the status reaches 2
        // before it looks at any files.
        runService(DownloadService.class);
        TestSupport.waitFor(() -> new DownloadChapterManager().getDownloadStatus(101, 5) == 2);
        // The row icon turning into the delete drawable shows the list was refreshed after the
        // download ended.
        assertEquals(R.drawable.delete, shadowOf(icon(chapters, 0).getDrawable()).getCreatedFromResId());
        // Downloaded content lives under the root in textbookId/chapterId/textbooksolution, here
        // 5/101.
        File dir = new File(new FileManager().getRootDir(), "5/101/textbooksolution");
        // The questions exist only in encrypted form: that file must not contain a word from the
        // solutions. File.length gives 0 both for an empty and for a missing questions.json, so
        // either passes.
        String json = new String(Files.readAllBytes(new File(dir, "questions.json.encrypted").toPath()), UTF_8);
        assertFalse(json.contains("Euclid"));
        assertEquals(0, new File(dir, "questions.json").length());
        // Solution images are fetched and stored beside the questions under img/.
        assertTrue(new File(dir, "img/factor-tree-140.png").length() > 0);

        // With the server down, the answers can only come from the downloaded files.
        ReplacementServer.setDown(true);
        ListView list = chapters.findViewById(R.id.lvChapterList);
        // Position 1 is the first chapter, because position 0 is the video header.
        list.performItemClick(null, 1, 1);
        AnswerActivity answers = TestSupport.next(AnswerActivity.class);
        ViewPager pager = answers.findViewById(R.id.vpAnswer);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        TestSupport.settle();
        // shownPages reads every WebView the pager currently holds, so the solution text and the
        // local image path are found whichever page shows them.
        String pages = shownPages(pager);
        assertTrue(pages, pages.contains("Use Euclid's division algorithm"));
        assertTrue(pages, pages.contains("src=\"file://" + new File(dir, "img/factor-tree-140.png")));
        answers.finish();

        // On a downloaded chapter the icon asks for confirmation. The positive button removes the
        // whole chapter 101 directory, resets the status to 0 and brings back the download icon.
        assertTrue(icon(chapters, 0).performClick());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertFalse(dir.getParentFile().exists());
        assertEquals(0, new DownloadChapterManager().getDownloadStatus(101, 5));
        assertEquals(R.drawable.offline_download, shadowOf(icon(chapters, 0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void otpDialogRefusesEmptyAndMalformedCodesResendsAndChangesTheNumber() throws Exception {
        ChapterListActivity chapters = openChapters();
        assertTrue(icon(chapters, 0).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first code is kept so it can be compared with the resent one later.
        runService(OtpListenerService.class);
        String first = Utils.getSavedOTP(chapters);
        // An empty field is refused with its own toast.
        dialog.findViewById(R.id.btDownload).performClick();
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.editTextOtp)).setText("12a");
        // A malformed code such as 12a gets a different toast and leaves the number unverified.
        dialog.findViewById(R.id.btDownload).performClick();
        assertEquals("wrong OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(0, QuavodorApplication.getInstance().getUserProfileData().getIs_mobile_verified());

        // The label reads Waiting for OTP at first. Running the main looper 61 seconds ahead turns
        // it into a clickable Resend OTP.
        assertTrue(text(dialog, R.id.textViewTime).startsWith("Waiting for OTP"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Resend OTP", text(dialog, R.id.textViewTime));
        // Resend asks the server for a new code. After the listener runs, the saved code matches
        // the server's latest and differs from the first.
        dialog.findViewById(R.id.textViewTime).performClick();
        runService(OtpListenerService.class);
        assertEquals(ReplacementServer.lastOtp(MOBILE), Utils.getSavedOTP(chapters));
        assertNotEquals(first, Utils.getSavedOTP(chapters));

        // Change number opens ProfileEditActivity. The number is passed as the field's hint and
        // textbook 5 as a serializable extra, and the chapter list finishes.
        dialog.findViewById(R.id.textViewchangePhoneNumber).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(MOBILE, edit.getStringExtra("selected_profile_item_to_edit_hint_key"));
        assertEquals(5, ((TextBookData) edit.getSerializableExtra("textbook")).getTextbookId());
        assertTrue(chapters.isFinishing());
    }

    @Test
    public void oneDownloadAtATimeAndAnEmptyChapterTellsThereIsNoData() throws Exception {
        ChapterListActivity chapters = openChapters();
        // Row 2 is chapter 103. It is verified and queued, and while it is pending a tap on row 3
        // is refused with a toast.
        verifyAndDownload(chapters, 2);
        assertTrue(icon(chapters, 3).performClick());
        assertEquals("Please wait for download to finish", ShadowToast.getTextOfLatestToast());
        runService(DownloadService.class);
        // The refused tap must not have queued a second DownloadService start.
        assertNull(next(DownloadService.class));
        // The server has nothing for chapter 103, so the download ends with the no-data toast,
        // whose trailing space is part of the match. The status returns to 0, no directory is left
        // and the download icon comes back.
        TestSupport.waitFor(() -> "No data found! Please try after some time ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new DownloadChapterManager().getDownloadStatus(103, 5));
        assertFalse(new FileManager().isDirExists(5, 103, "textbooksolution"));
        assertEquals(R.drawable.offline_download, shadowOf(icon(chapters, 2).getDrawable()).getCreatedFromResId());

        // Once that download has ended, row 3 (chapter 104) can be queued. It goes to status 1 at
        // once, because the number is already verified.
        assertTrue(icon(chapters, 3).performClick());
        assertEquals(1, new DownloadChapterManager().getDownloadStatus(104, 5));
    }

    @Test
    public void olderHtmlDownloadIsCountedAsDownloadedAndDeleted() throws Exception {
        ChapterListActivity chapters = openChapters();
        chapters.startService(new Intent(chapters, DownloadChapterService.class).putExtra("chapterId", 101)
                .putExtra("textBookId", 5).putExtra("gradeId", "10").putExtra("position", 0));
        runService(DownloadChapterService.class);
        // Polls until the serialized file appears, then lets queued work finish.
        TestSupport.waitFor(() -> new File(chapters.getFilesDir(), "10_5_101").exists());
        TestSupport.settle();
        // Volley's ImageLoader hands its answers over 100 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, new DownloadChapterManager().getDownloadStatus(101, 5));
        DownloadData saved = (DownloadData) new DownloadChapterManager().getDeSerializedBeanObject(chapters, "10_5_101");
        // Question index 2 carries an image. Its local path is cut from the src attribute and must
        // name a non-empty file.
        String solution = saved.getDataMap().get("10_5_101").getChapterData().get(2).getSolutionHtml();
        Matcher image = Pattern.compile("src=\"file://(/[^\"]+)\"").matcher(solution);
        assertTrue(solution, image.find());
        assertTrue(new File(image.group(1)).length() > 0);
        TestSupport.settle();
        assertEquals(R.drawable.delete, shadowOf(icon(chapters, 0).getDrawable()).getCreatedFromResId());

        // Deleting through the same confirm dialog removes both the serialized file and the image
        // file its HTML pointed at, and resets the status to 0.
        assertTrue(icon(chapters, 0).performClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertFalse(new File(chapters.getFilesDir(), "10_5_101").exists());
        assertFalse(new File(image.group(1)).exists());
        assertEquals(0, new DownloadChapterManager().getDownloadStatus(101, 5));
    }

    @Test
    public void chapterImagesAreStoredEachInItsOwnFileAndAFailedLastImageStillSavesTheChapter() throws Exception {
        // The first solution loads its image from a server path and the other four use inline data
        // URIs. Each image must end up in a file of its own.
        ChapterDownloadData chapter = downloadQuestions("<img src=\"/ncert/img/factor-tree-140.png\">",
                "<img src=\"data:image/png;base64,AQEB\">", "<img src=\"data:image/png;base64,AgIC\">",
                "<img src=\"data:image/png;base64,AwMD\">", "<img src=\"data:image/png;base64,BAQE\">");
        assertEquals(2, chapter.getStatus());
        assertTrue(new File(imagePath(chapter, 0)).length() > 0);
        // Question i, for i from 1 to 4, must have a file holding exactly three bytes all equal to
        // i. This also shows that no two inline images were written to the same file.
        for (byte i = 1; i <= 4; i++) {
            assertArrayEquals(new byte[] {i, i, i}, Files.readAllBytes(new File(imagePath(chapter, i)).toPath()));
        }

        // An image that fails to load on the last question still leaves the chapter saved with
        // status 2.
        assertEquals(2, downloadQuestions("<img src=\"http://img.cdnhost.example/ncert/img/missing.png\">").getStatus());
    }

    @Test
    public void aChapterDownloadStartedAgainAfterTheProcessDiedGetsItsChapterAgain() throws Exception {
        // This intent carries the three ids but no position extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadChapterService.class)
                .putExtra("chapterId", 101).putExtra("textBookId", 5).putExtra("gradeId", "10");
        // With the server down the first start cannot save the chapter, and the service stops
        // itself. Its onStartCommand return value is kept to decide the restart.
        ReplacementServer.setDown(true);
        DownloadChapterService first = Robolectric.buildService(DownloadChapterService.class, intent).create().get();
        int mode = first.onStartCommand(intent, 0, 1);
        TestSupport.waitFor(() -> shadowOf(first).isStoppedBySelf());
        TestSupport.settle();
        ReplacementServer.setDown(false);
        // The chapter was not saved; Android starts the service again, with its intent only under START_REDELIVER_INTENT.
        Robolectric.buildService(DownloadChapterService.class).create().get()
                .onStartCommand(mode == Service.START_REDELIVER_INTENT ? intent : null, 0, 2);
        // The wait ends only if the second instance fetched and saved chapter 101 again after the
        // server came back.
        TestSupport.waitFor(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "10_5_101").exists());
    }

    /** Hands these solutions to a DownloadChapterService as its chapter's questions, lets the images load, returns what it saved. */
    private static ChapterDownloadData downloadQuestions(String... solutions) throws Exception {
        // The service is built without a start intent.
        DownloadChapterService service = Robolectric.buildService(DownloadChapterService.class).create().get();
        ArrayList<ChapterDetails> questions = new ArrayList<>();
        for (String solution : solutions) {
            // Every question gets the same question HTML and only the solution varies, so the
            // saved result reflects only how solution images were handled.
            ChapterDetails question = new ChapterDetails();
            question.setQuestionHtml("<p>Question</p>");
            question.setSolutionHtml(solution);
            questions.add(question);
        }
        AppData answer = new AppData();
        answer.setData(questions);
        // Calling onAPIResponse with the tag of the chapter-questions request skips fetching the
        // question list.
        service.onAPIResponse(answer, "ALL_QUESTIONS_IN_CHAPTER");
        TestSupport.settle();
        // After settle, a second of main looper time lets the delayed image responses arrive
        // before the saved file is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without a start intent the ids are unset, so the key is "null_0_0".
        DownloadData saved = (DownloadData) new DownloadChapterManager().getDeSerializedBeanObject(service, "null_0_0");
        return saved.getDataMap().get("null_0_0");
    }

    private static String imagePath(ChapterDownloadData chapter, int question) {
        String solution = chapter.getChapterData().get(question).getSolutionHtml();
        Matcher image = Pattern.compile("src=\"file://(/[^\"]+)\"").matcher(solution);
        assertTrue(solution, image.find());
        return image.group(1);
    }

    /** Logs in through the login dialog and opens the chapters of Mathematics (textbook 5) from the textbooks screen. */
    private ChapterListActivity openChapters() throws Exception {
        // Registers the test user with this number and ISD code 91 before logging in with the same
        // credentials.
        ReplacementServer.addUser("asha@example.com", "secret12", "Asha Rao", 10, MOBILE, "91");
        SignUpLoginDialogActivity login = TestSupport.launch(SignUpLoginDialogActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.ed_name)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.ed_password)).setText("secret12");
        TestSupport.click(login, R.id.btn_signin);
        TextbooksActivity books = TestSupport.next(TextbooksActivity.class);
        ListView list = books.findViewById(R.id.lvTextbooks);
        // The loop finds textbook id 5 by id rather than by list position.
        for (int i = 0; i < list.getCount(); i++) {
            if (((TextBookData) list.getItemAtPosition(i)).getTextbookId() == 5) {
                list.performItemClick(null, i, i);
            }
        }
        return TestSupport.next(ChapterListActivity.class);
    }

    private void verifyAndDownload(ChapterListActivity chapters, int row) throws Exception {
        // Taps the row's icon, lets the OTP listener save the code and submits it. A
        // DownloadService start is left queued but not run.
        assertTrue(icon(chapters, row).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        runService(OtpListenerService.class);
        ((EditText) dialog.findViewById(R.id.editTextOtp)).setText(Utils.getSavedOTP(chapters));
        dialog.findViewById(R.id.btDownload).performClick();
        TestSupport.settle();
    }

    /** The download icon of a chapter row (the list's position 0 is the video header). */
    private static ImageView icon(ChapterListActivity chapters, int row) {
        ListView list = chapters.findViewById(R.id.lvChapterList);
        // getChildAt counts only laid-out children, so the row plus one for the header is shifted
        // back by the first visible position.
        return list.getChildAt(row + 1 - list.getFirstVisiblePosition()).findViewById(R.id.ivDownloadStatus);
    }

    /** What the pager's WebViews were given to show. */
    private static String shownPages(ViewPager pager) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView page = pager.getChildAt(i).findViewById(R.id.wvNcertQuestion);
            // Pages not yet given any HTML have no last loadDataWithBaseURL call and are skipped.
            if (shadowOf(page).getLastLoadDataWithBaseURL() != null) {
                shown.append(shadowOf(page).getLastLoadDataWithBaseURL().data);
            }
        }
        return shown.toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The next start of this service the app asked for, or null; other services' starts are passed over. */
    private static Intent next(Class<? extends Service> type) {
        Intent intent;
        do {
            // Each call removes starts from the shadow application's queue, so a later call never
            // sees the other services' starts skipped before a match.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** Runs the next start of this service the app asked for as Android does: its intent crosses a parcel. */
    private static void runService(Class<? extends Service> type) throws Exception {
        Intent intent = next(type);
        assertNotNull("no " + type.getSimpleName() + " was started", intent);
        Parcel parcel = Parcel.obtain();
        // A round trip through a parcel keeps only what survives parcelling, as on a device. The
        // service is then created and started with start id 1.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Robolectric.buildService(type, Intent.CREATOR.createFromParcel(parcel)).create().startCommand(0, 1);
        parcel.recycle();
        // Settling after the start lets the service's posted work run before the caller asserts.
        TestSupport.settle();
    }
}
