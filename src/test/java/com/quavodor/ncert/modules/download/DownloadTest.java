package com.quavodor.ncert.modules.download;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.download.controller.DownloadService;
import com.quavodor.ncert.modules.download.model.manager.DownloadChapterManager;
import com.quavodor.ncert.modules.download.model.manager.FileManager;
import com.quavodor.ncert.modules.solutions.controller.AnswerActivity;
import com.quavodor.ncert.modules.solutions.controller.ChapterListActivity;
import com.quavodor.ncert.modules.solutions.controller.OtpListenerService;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;
import com.quavodor.ncert.server.ReplacementServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 download a chapter, read it offline, delete it; J9 verify the mobile number by OTP first. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String MOBILE = "9876543210";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void otpVerifiesTheNumberBeforeTheFirstDownload() throws Exception {
        ChapterListActivity chapters = openChapters();
        assertTrue(icon(chapters, 0).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("We have sent you an OTP on 91" + MOBILE, text(dialog, R.id.dialog_otp_tittle1));
        runService(OtpListenerService.class);
        String otp = Utils.getSavedOTP(chapters);
        assertEquals(ReplacementServer.lastOtp(MOBILE), otp);

        ((EditText) dialog.findViewById(R.id.editTextOtp)).setText(otp.equals("000000") ? "000001" : "000000");
        dialog.findViewById(R.id.btDownload).performClick();
        TestSupport.settle();
        assertEquals("The OTP you entered is incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editTextOtp)).setText(otp);
        dialog.findViewById(R.id.btDownload).performClick();
        TestSupport.settle();
        assertEquals("Mobile number verified", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
        assertEquals(1, QuavodorApplication.getInstance().getUserProfileData().getIs_mobile_verified());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(1, new DownloadChapterManager().getDownloadStatus(101, 5));
    }

    @Test
    public void downloadedChapterOpensOfflineAndIsDeleted() throws Exception {
        ChapterListActivity chapters = openChapters();
        verifyAndDownload(chapters, 0);
        runService(DownloadService.class);
        TestSupport.waitFor(() -> new DownloadChapterManager().getDownloadStatus(101, 5) == 2);
        assertEquals(R.drawable.delete, shadowOf(icon(chapters, 0).getDrawable()).getCreatedFromResId());
        File dir = new File(new FileManager().getRootDir(), "5/101/textbooksolution");
        String json = new String(Files.readAllBytes(new File(dir, "questions.json.encrypted").toPath()), UTF_8);
        assertFalse(json.contains("Euclid"));
        assertEquals(0, new File(dir, "questions.json").length());
        assertTrue(new File(dir, "img/factor-tree-140.png").length() > 0);

        ReplacementServer.setDown(true);
        ListView list = chapters.findViewById(R.id.lvChapterList);
        list.performItemClick(null, 1, 1);
        AnswerActivity answers = TestSupport.next(AnswerActivity.class);
        ViewPager pager = answers.findViewById(R.id.vpAnswer);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        TestSupport.settle();
        String pages = shownPages(pager);
        assertTrue(pages, pages.contains("Use Euclid's division algorithm"));
        assertTrue(pages, pages.contains("src=\"file://" + new File(dir, "img/factor-tree-140.png")));
        answers.finish();

        assertTrue(icon(chapters, 0).performClick());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertFalse(dir.getParentFile().exists());
        assertEquals(0, new DownloadChapterManager().getDownloadStatus(101, 5));
        assertEquals(R.drawable.offline_download, shadowOf(icon(chapters, 0).getDrawable()).getCreatedFromResId());
    }

    /** Logs in through the login dialog and opens the chapters of Mathematics (textbook 5) from the textbooks screen. */
    private ChapterListActivity openChapters() throws Exception {
        ReplacementServer.addUser("asha@example.com", "secret12", "Asha Rao", 10, MOBILE, "91");
        SignUpLoginDialogActivity login = TestSupport.launch(SignUpLoginDialogActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.ed_name)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.ed_password)).setText("secret12");
        TestSupport.click(login, R.id.btn_signin);
        TextbooksActivity books = TestSupport.next(TextbooksActivity.class);
        ListView list = books.findViewById(R.id.lvTextbooks);
        for (int i = 0; i < list.getCount(); i++) {
            if (((TextBookData) list.getItemAtPosition(i)).getTextbookId() == 5) {
                list.performItemClick(null, i, i);
            }
        }
        return TestSupport.next(ChapterListActivity.class);
    }

    private void verifyAndDownload(ChapterListActivity chapters, int row) throws Exception {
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
        return list.getChildAt(row + 1 - list.getFirstVisiblePosition()).findViewById(R.id.ivDownloadStatus);
    }

    /** What the pager's WebViews were given to show. */
    private static String shownPages(ViewPager pager) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView page = pager.getChildAt(i).findViewById(R.id.wvNcertQuestion);
            if (shadowOf(page).getLastLoadDataWithBaseURL() != null) {
                shown.append(shadowOf(page).getLastLoadDataWithBaseURL().data);
            }
        }
        return shown.toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the next start of this service the app asked for as Android does: its intent crosses a parcel. */
    private static <T extends Service> T runService(Class<T> type) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no " + type.getSimpleName() + " was started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T service = Robolectric.buildService(type, Intent.CREATOR.createFromParcel(parcel)).create().startCommand(0, 1).get();
        parcel.recycle();
        TestSupport.settle();
        return service;
    }
}
