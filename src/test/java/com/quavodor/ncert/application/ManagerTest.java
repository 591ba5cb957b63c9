/*
 * Drives the app's managers and parsers directly against the replacement server, with no screen
 * involved. Each test makes a request, runs the main looper with TestSupport.settle until the
 * request has finished, and then checks the callbacks that reached one shared listener. Some tests
 * go on to store the answer and read it back from the app's store or database. The server is
 * restarted for each test in setUp, so user ids and version status start fresh.
 */
package com.quavodor.ncert.application;

import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.solutions.model.manager.ConsumptionManager;
import com.quavodor.ncert.modules.solutions.model.parser.ConsumptionParser;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.AppVersionStatusData;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.UserApiParser;
import com.quavodor.ncert.server.ReplacementServer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The core: the app's managers and parsers against the replacement server, and the stored account. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    /**
     * Each callback appends a string naming its kind and tag. One toString comparison then checks
     * which callbacks fired, their order and their count.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Only onAPIResponse adds here, so an index counts successful responses in arrival order, not
     * all callbacks.
     */
    private final List<AppData> answers = new ArrayList<>();

    private final OnAPIResponseListener listener = new OnAPIResponseListener() {
        @Override
        public void onAPIResponse(AppData appData, String requestTag) {
            calls.add("response " + requestTag);
            answers.add(appData);
        }

        @Override
        public void onInternalServerError(String errorMessage, String requestTag) {
            calls.add("server error " + requestTag);
        }

        @Override
        public void onAPIParsingException(JSONException jsonException, String requestTag) {
            calls.add("parse error " + requestTag);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so users added by an earlier test are gone and the app points at
        // the server's current port.
        TestSupport.startServer();
    }

    @Test
    public void versionStatusArrives() throws Exception {
        ReplacementServer.setVersionStatus("not-supported");
        new UserManager(new UserApiParser(), listener).getVersionUpgradeData("TAG_APP_VERSION_UPDATE");
        // The request completes asynchronously; without settling, calls would still be empty when
        // the assertion runs.
        TestSupport.settle();
        assertEquals("[response TAG_APP_VERSION_UPDATE]", calls.toString());
        assertEquals("not-supported", ((AppVersionStatusData) answers.get(0)).getStatus());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void textbooksOfAGradeAreStored() throws Exception {
        ConsumptionManager manager = new ConsumptionManager(new ConsumptionParser(), listener);
        // Asks for the textbooks of grade 10; the answer's data is the list that saveTextbooks
        // takes.
        manager.textBookDataUrl(RequestTagConstant.TEXTBOOK_DATA, 10);
        TestSupport.settle();
        assertEquals("[response " + RequestTagConstant.TEXTBOOK_DATA + "]", calls.toString());
        // The unchecked cast relies on the textbook response carrying an ArrayList of TextBookData
        // as its data.
        manager.saveTextbooks((ArrayList<TextBookData>) answers.get(0).getData());
        // Reads back from the store by textbook id, so this passes only if saveTextbooks persisted
        // the list.
        assertEquals("Mathematics", manager.getTextBookData(5).getTextBookName());
        Grade grade = new Grade();
        grade.setId(10);
        // createTextbookList takes its grade from the application, so the logged-out grade must be
        // set first.
        QuavodorApplication.getInstance().setLoggedoutGrade(grade);
        List<String> rows = new ArrayList<>();
        for (TextBookData row : manager.createTextbookList()) {
            // Checks isSubject before the ad flag, so a row labels as a subject header, an ad row,
            // or a textbook name.
            rows.add(row.getIsSubject() == 1 ? "subject " + row.getSubjectname() : row.getIsAddtoShow() == 1 ? "ad" : row.getTextBookName());
        }
        // For grade 10, each subject header comes before its textbooks, and an ad row follows the
        // second Maths textbook.
        assertEquals("[subject Maths, Mathematics, Mathematics Practice Book, ad, subject Science, Science]", rows.toString());
    }

    @Test
    public void serverErrorAndMalformedBodyReachTheListener() throws Exception {
        ConsumptionManager manager = new ConsumptionManager(new ConsumptionParser(), listener);
        // A PNG body is not JSON, so the parser fails and the listener gets a parse error carrying
        // the tag passed in.
        manager.getData(ReplacementServer.url() + "/ncert/img/factor-tree-140.png", null, RequestTagConstant.TEXTBOOK_DATA);
        TestSupport.settle();
        // With the server failing, the same tag passed in ("down") comes back through
        // onInternalServerError instead.
        ReplacementServer.setDown(true);
        manager.textBookDataUrl("down", 10);
        TestSupport.settle();
        // Turned back on once the failed request has settled, so nothing later in this test fails
        // by accident.
        ReplacementServer.setDown(false);
        // Exactly two callbacks in this order, and no response, confirms that neither failure was
        // also reported as success.
        assertEquals("[parse error " + RequestTagConstant.TEXTBOOK_DATA + ", server error down]", calls.toString());
    }

    @Test
    public void loggedInAccountIsStoredAndReadBack() throws Exception {
        // addUser returns the id the server assigned, which the login answer must carry.
        int uid = ReplacementServer.addUser("asha@example.com", "secret1", "Asha Rao", 9, "9876543210", "+91");
        AccountData account = new AccountData();
        account.setEmail("asha@example.com");
        account.setPassphrase("secret1");
        UserManager manager = new UserManager(new UserApiParser(), listener);
        manager.doLogin(RequestTagConstant.REGISTRATION, account);
        TestSupport.settle();
        AccountData answer = (AccountData) answers.get(0);
        assertEquals(uid, answer.getQuavodorUserID());
        // Saving is checked two ways: through the application's cached account and through the raw
        // DAO row.
        manager.saveDataOrUpdateRegisterData(answer);
        assertEquals("asha@example.com", QuavodorApplication.getInstance().getAccountData().getEmail());
        assertEquals(uid, QuavodorApplication.getInstance().getHelper().getRegisterDao().queryForAll().get(0).getQuavodorUserID());
    }
}
