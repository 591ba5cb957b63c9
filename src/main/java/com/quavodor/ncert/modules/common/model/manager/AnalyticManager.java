/*
 * Records analytics events as key/value maps and sends them to a tracking endpoint through
 * Manager's postData. When the device is offline, each event is appended to a list cached by
 * CommonUtils. When online, login, registration and crash events are posted on their own. Any
 * other event is first queued, then the whole cached list is flattened into one request with
 * index-prefixed keys and the cache is emptied. Two builders produce the same fields: one with
 * plain keys for single posts and one with bracketed keys for batching. Account data supplies the
 * user, board and grade ids, which stay empty when no account is loaded.
 */
package com.quavodor.ncert.modules.common.model.manager;

import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.manager.Manager;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.common.util.CommonUtils;
import com.quavodor.ncert.modules.constants.AnalyticsConstant;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.user.model.data.AccountData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticManager extends Manager {
    private static final String TAG = "AnalyticManager";

    /**
     * Hands the parser and response listener to the Manager constructor.
     */
    public AnalyticManager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }

    public AnalyticManager() {
    }

    // Params for a single event that is posted immediately
    private LinkedHashMap<String, String> getTrackingParamsSingle(String screenName, String chapterId, String textbookId, String otype, Boolean isErrorOccurred,
                                                                  String errorNumber, String errorMessage) {
        // A null event type falls back to a page view, so callers may leave it out.
        if (otype == null) otype = "PAGEVIEW";
        AccountData accountData = QuavodorApplication.getInstance().getAccountData();
        // These stay empty strings when no account is loaded, so events can still be tracked
        // before login.
        String userId = "", currId = "", gradeId = "";
        if (accountData != null) {
            userId = String.valueOf(accountData.getQuavodorUserID());
            currId = String.valueOf(accountData.getBoardId());
            gradeId = String.valueOf(accountData.getGradeId());
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("otype", otype);
        params.put("trackInfo", "1");
        // The app id and version come from the running application's package name and version
        // name.
        params.put("appId", QuavodorApplication.getInstance().getPackageName());
        params.put("appVersion", Utils.getAppVersionName(QuavodorApplication.getInstance().getApplicationContext()));
        params.put("OS", "android");
        params.put("uri", " ");
        params.put("userId", userId);
        params.put("currTheme", "");
        params.put("mncid", "");
        params.put("requestSource", "android");
        // The referer field carries the time the params were built, in Date.toString form, not a
        // page address.
        params.put("referer", new Date().toString());
        params.put("trackingData[currId]", currId);
        params.put("trackingData[gradeId]", gradeId);
        params.put("trackingData[screenName]", screenName);
        // The error flag is sent as "1" or "0". The error, textbook and chapter fields below are
        // added only when non-null, so missing data shows up as absent keys rather than empty
        // values.
        params.put("error", isErrorOccurred ? "1" : "0");
        if (errorNumber != null)
            params.put("errorData[errorNumber]", errorNumber);
        if (errorMessage != null)
            params.put("errorData[errorMessage]", errorMessage);
        if (textbookId != null)
            params.put("trackingData[textbookId]", textbookId);
        if (chapterId != null)
            params.put("trackingData[chapterId]", chapterId);
        return params;
    }

    // Keys are bracketed so that an index can be prefixed to them when a batch is posted
    private LinkedHashMap<String, String> getTrackingParams(String screenName, String chapterId, String textbookId, String otype, Boolean isErrorOccurred,
                                                            String errorNumber, String errorMessage) {
        // Same fields and order as the single-event builder; only the key shape differs. For
        // example, "trackingData[currId]" becomes "[trackingData][currId]", which reads
        // "0[trackingData][currId]" once the batch index is prefixed.
        if (otype == null) otype = "PAGEVIEW";
        AccountData accountData = QuavodorApplication.getInstance().getAccountData();
        String userId = "", currId = "", gradeId = "";
        if (accountData != null) {
            userId = String.valueOf(accountData.getQuavodorUserID());
            currId = String.valueOf(accountData.getBoardId());
            gradeId = String.valueOf(accountData.getGradeId());
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("[otype]", otype);
        params.put("[trackInfo]", "1");
        params.put("[appId]", QuavodorApplication.getInstance().getPackageName());
        params.put("[appVersion]", Utils.getAppVersionName(QuavodorApplication.getInstance().getApplicationContext()));
        params.put("[OS]", "android");
        params.put("[uri]", " ");
        params.put("[userId]", userId);
        params.put("[currTheme]", "");
        params.put("[mncid]", "");
        params.put("[requestSource]", "android");
        params.put("[referer]", new Date().toString());
        params.put("[trackingData][currId]", currId);
        params.put("[trackingData][gradeId]", gradeId);
        params.put("[trackingData][screenName]", screenName);
        params.put("[error]", isErrorOccurred ? "1" : "0");
        if (errorNumber != null)
            params.put("[errorData][errorNumber]", errorNumber);
        if (errorMessage != null)
            params.put("[errorData][errorMessage]", errorMessage);
        if (textbookId != null)
            params.put("[trackingData][textbookId]", textbookId);
        if (chapterId != null)
            params.put("[trackingData][chapterId]", chapterId);
        return params;
    }

    public void trackUserActivity(String screenName, String chapterId, String textbookId) {
        // Shorthand for a plain page view with no error data.
        trackUserActivity(screenName, chapterId, textbookId, "PAGEVIEW", false, null, null);
    }

    public void trackUserActivity(String screenName, String chapterId, String textbookId, String otype, Boolean isErrorOccurred, String errorNumber,
                                  String errorMessage) {
        // Offline, the event is only appended to the cached queue and waits for a later online
        // event to flush it.
        if (Utils.isInternetConnected(null))
            trackOnline(screenName, chapterId, textbookId, otype, isErrorOccurred, errorNumber,
                    errorMessage);
        else track(screenName, chapterId, textbookId, otype, isErrorOccurred, errorNumber,
                errorMessage);
    }

    private void trackOnline(String screenName, String chapterId, String textbookId, String otype, Boolean isErrorOccurred, String errorNumber, String errorMessage) {
        // Login, registration and crash events skip the queue and go out as one unindexed request,
        // leaving any queued events untouched.
        if (otype.equalsIgnoreCase("USER_LOGIN") || otype.equalsIgnoreCase("USER_REGISTER")
                || otype.equalsIgnoreCase(AnalyticsConstant.OTYPE_CRASH)) {
            LinkedHashMap<String, String> params = getTrackingParamsSingle(screenName, chapterId,
                    textbookId, otype, isErrorOccurred, errorNumber, errorMessage);
            // The ordered map is copied into a HashMap for posting, so the key order built above
            // is not kept in the request.
            Map<String, String> postParams = new HashMap<>();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    postParams.put(entry.getKey(), entry.getValue());
                }
                postUserActivity(RequestTagConstant.TRACK_USER_ACTIVITY_TAG, postParams);
            }
        } else {
            // Queuing the current event first makes it the last entry of the batch sent below.
            track(screenName, chapterId, textbookId, otype, isErrorOccurred, errorNumber,
                    errorMessage);
            // This re-reads the cache, so the list includes the event just stored by track.
            ArrayList<LinkedHashMap<String, String>> trackingDataList = CommonUtils.getOfflineTrackedList();
            if (trackingDataList != null) {
                Map<String, String> postParams = new HashMap<>();
                if (trackingDataList != null && trackingDataList.size() > 0) {
                    // Each queued map's keys are prefixed with its list position. With two queued
                    // events, for example, the request holds "0[otype]" and "1[otype]", which
                    // keeps their fields apart in one flat map.
                    for (int i = 0; i < trackingDataList.size(); i++) {
                        LinkedHashMap<String, String> map = trackingDataList.get(i);
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            postParams.put(i + entry.getKey(), entry.getValue());
                        }

                    }
                    postUserActivity(RequestTagConstant.TRACK_USER_ACTIVITY_TAG, postParams);
                    // The cache is emptied right after the post call, without checking its
                    // outcome, so these events are not sent again.
                    trackingDataList.clear();
                    CommonUtils.CacheTrackingOfflineData(trackingDataList);

                }
            }
        }
    }

    private void track(String screenName, String chapterId, String textbookId, String otype, Boolean isErrorOccurred, String errorNumber,
                       String errorMessage) {
        ArrayList<LinkedHashMap<String, String>> trackingDataList = CommonUtils.getOfflineTrackedList();
        // On first use no list is cached yet, so an empty one is stored and then read back before
        // appending.
        if (trackingDataList == null) CommonUtils.CacheTrackingOfflineData(new ArrayList<>());
        trackingDataList = CommonUtils.getOfflineTrackedList();
        LinkedHashMap<String, String> trackingParams = getTrackingParams(screenName, chapterId,
                textbookId, otype, isErrorOccurred, errorNumber, errorMessage);
        if (trackingParams != null) {
            // Appending at the end keeps queue order equal to event order, and the index prefixes
            // follow that order when the queue is flushed.
            trackingDataList.add(trackingDataList.size(), trackingParams);
            CommonUtils.CacheTrackingOfflineData(trackingDataList);
        }
    }

    private String convertListmapToJsonString(LinkedHashMap<Integer, LinkedHashMap<String,
            String>> list) {
        return null;
    }

    /**
     * Logs the full parameter map at debug level, then passes it to Manager.postData with the
     * fixed tracking URL, a null second argument and the given request tag.
     */
    private void postUserActivity(String reqTag, Map<String, String> params) {
        String trackUserActionUrl = "http://tracking.example/trackingapi/v1/activity";
        MLog.d(TAG, "post params\t" + params);
        postData(trackUserActionUrl, null, params, reqTag);
    }
}
