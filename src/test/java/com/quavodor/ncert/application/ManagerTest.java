package com.quavodor.ncert.application;

import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.solutions.model.manager.ConsumptionManager;
import com.quavodor.ncert.modules.solutions.model.parser.ConsumptionParser;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.AppVersionStatusData;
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

    private final List<String> calls = new ArrayList<>();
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
        TestSupport.startServer();
    }

    @Test
    public void versionStatusArrives() throws Exception {
        ReplacementServer.setVersionStatus("not-supported");
        new UserManager(new UserApiParser(), listener).getVersionUpgradeData("TAG_APP_VERSION_UPDATE");
        TestSupport.settle();
        assertEquals("[response TAG_APP_VERSION_UPDATE]", calls.toString());
        assertEquals("not-supported", ((AppVersionStatusData) answers.get(0)).getStatus());
    }
}
