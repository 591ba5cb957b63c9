/*
 * Checks push messaging and usage tracking. For push, the registration service the app starts at
 * launch is run by hand, then messages are fed straight to the listener service. The tests then
 * check the notifications shown, their tap intents, and what the replacement server recorded. For
 * tracking, they read three outputs: the Google Analytics hits on the app tracker, the posts the
 * server kept, and the offline activity queue. runRegistration consumes the service start the app
 * queued, so it must run after something has queued one; setUp only starts the server.
 */
package com.quavodor.ncert.application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.quavodor.ncert.R;
import com.quavodor.ncert.TestSupport;
import com.quavodor.ncert.application.gcm.controller.NcertGcmListenerService;
import com.quavodor.ncert.application.gcm.controller.NcertGcmRegistrationIntentService;
import com.quavodor.ncert.application.gcm.controller.NcertInstanceIDListenerService;
import com.quavodor.ncert.modules.solutions.controller.TextbooksActivity;
import com.quavodor.ncert.modules.user.controller.ClassSelectActivity;
import com.quavodor.ncert.modules.user.controller.OnBoardingActivity;
import com.quavodor.ncert.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (token registration, received messages) and usage tracking (GA, page views, activity queue). */
@RunWith(RobolectricTestRunner.class)
public class PushTrackingTest {

    /**
     * Messages from this sender are the ones the tests expect to produce notifications; a topic
     * sender is used to show the opposite.
     */
    private static final String SENDER = NcertGcmRegistrationIntentService.SENDER_ID;
    /**
     * Path of the activity-tracking endpoint; activityPosts keeps only posts to it.
     */
    private static final String ACTIVITY = "/trackingapi/v1/activity";

    /**
     * The Robolectric application, fetched anew for each test in setUp.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /** J19: the registration the app starts at launch leaves the token on the server, recorded as sent. */
    @Test
    public void firstLaunchSendsToken() throws Exception {
        // Runs the registration the app queued at startup and waits for its upload.
        runRegistration();
        // Fetches the token the same way the service does, so it can be compared with what the
        // server stored.
        String token = InstanceID.getInstance(app).getToken(SENDER, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(1, ReplacementServer.devices().size());
        assertEquals(token, ReplacementServer.devices().get(0).get("access_token"));
        assertEquals(app.getPackageName(), ReplacementServer.devices().get(0).get("package_id"));
        // The default false makes this assertion fail if the flag was never written.
        assertTrue(prefs().getBoolean("sentTokenToServer", false));
        // The test expects the registration to subscribe the device to the global topic.
        assertTrue(GcmPubSub.getInstance(app).getTopics().contains("/topics/global"));
    }

    /** A server error leaves the token unsent; a token refresh registers again and then it is sent. */
    @Test
    public void serverErrorLeavesTokenUnsentUntilRefresh() throws Exception {
        // With the server failing, the upload fails.
        ReplacementServer.setDown(true);
        runRegistration();
        // Passing default true here means the assertion holds only if the flag was written as
        // false, not merely left unset.
        assertFalse(prefs().getBoolean("sentTokenToServer", true));
        ReplacementServer.setDown(false);
        // No device row exists yet, so the later count of 1 comes from the retry alone.
        assertTrue(ReplacementServer.devices().isEmpty());

        // A token refresh is expected to queue another registration service, which the next
        // runRegistration picks up; without it, getNextStartedService would return null.
        Robolectric.buildService(NcertInstanceIDListenerService.class).create().get().onTokenRefresh();
        runRegistration();
        assertTrue(prefs().getBoolean("sentTokenToServer", false));
        assertEquals(1, ReplacementServer.devices().size());
    }

    /** J19: a message shows one notification, is tracked, and its tap opens the app on the textbooks. */
    @Test
    public void messageNotificationOpensTextbooks() throws Exception {
        // Action "1" with operation "NC" is the case whose tap leads through OnBoardingActivity to
        // the textbooks.
        deliver(SENDER, message("1", "77", "New chapters for class 10", "NC", "1#10#3#5"));
        TestSupport.settle();
        // Exactly one notification for one message.
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New chapters for class 10", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getResources().getColor(R.color.appcolor_orange), notification.color);
        // The first recorded post is the tracking of this message; its type echoes the "nt" value
        // that message() sets.
        Map<String, String> tracked = ReplacementServer.tracking().get(0);
        assertEquals("/notificationapi/track_notifications", tracked.get("path"));
        assertEquals("promo", tracked.get("type"));
        assertEquals("77", tracked.get("id"));

        // Replays the notification's tap: OnBoardingActivity is started with the intent saved in
        // the PendingIntent, and the screen it opens next must be TextbooksActivity.
        TestSupport.launch(OnBoardingActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        TestSupport.next(TextbooksActivity.class);
        // Passes the hits list as the failure message, so a failure shows what was actually sent.
        assertTrue(hits().toString(), hasHit("Notification", "Open", "77"));
    }

    /** Topic messages and messages with CMD show nothing and track nothing; an unknown operation shows nothing. */
    @Test
    public void topicCommandAndOtherOperationShowNothing() throws Exception {
        // The same kind of message, but from a topic instead of the sender.
        deliver("/topics/global", message("1", "78", "For everyone", "NC", "1#10"));
        Bundle command = message("1", "79", "Sync", "NC", "1#10");
        // Any CMD value makes the message a command instead of a notice.
        command.putString("CMD", "RST_FULL");
        deliver(SENDER, command);
        TestSupport.settle();
        // Settling first lets any tracking request finish before its absence is checked.
        assertTrue(ReplacementServer.tracking().isEmpty());
        // Operation "XX" is not one the app handles.
        deliver(SENDER, message("1", "80", "Later", "XX", "1#10"));
        // Covers all three deliveries: none of them left a notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** The store action opens the store page (of this app when no id is given), the URL action its link. */
    @Test
    public void storeAndLinkActionsOpenTheirIntents() throws Exception {
        // Action "2" with no operation or parameters.
        deliver(SENDER, message("2", "81", "Rate us", null, null));
        Intent store = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Without a store id in the message, the link targets this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // Action "3" takes its target from the androidURL entry.
        Bundle link = message("3", "82", "Read the news", null, null);
        link.putString("androidURL", "https://news.example/class10");
        deliver(SENDER, link);
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        // After two deliveries only one notification is present, so the link notification has
        // replaced the store one.
        assertEquals(1, shown.size());
        assertEquals("https://news.example/class10", shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());
    }

    /** J21: the launcher sends its GA screen view, its activity tracking and, 2 s later, its page view. */
    @Test
    public void launchTracksScreenActivityAndPageView() throws Exception {
        TestSupport.launch(OnBoardingActivity.class, new Intent(app, OnBoardingActivity.class));
        // The page view is posted after a 2 s delay, so the clock is advanced before settling.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestSupport.settle();
        // &t and &cd are the hit type and screen name keys of a Measurement Protocol hit.
        assertTrue(hits().toString(), hits().stream().anyMatch(h -> "screenview".equals(h.get("&t")) && "onboarding".equals(h.get("&cd"))));
        assertEquals(1, activityPosts("Onboarding Screen").size());
        List<Map<String, String>> pageViews = activityPosts("Splash");
        assertEquals(1, pageViews.size());
        // Posts are form-encoded with indexed keys; index 0 is the first tracked entry.
        assertEquals("PAGEVIEW", pageViews.get(0).get("0[otype]"));
        assertTrue(pageViews.get(0).containsKey("refererTimeSpent"));
    }

    /** Activity tracked offline is kept and goes with the next tracking once online, and only once. */
    @Test
    public void offlineActivityReachesServerOnceOnline() throws Exception {
        // Keeps the live network info so it can be restored later.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing networks and nulling the active info makes the app see no connection.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OnBoardingActivity onboarding = TestSupport.launch(OnBoardingActivity.class, new Intent(app, OnBoardingActivity.class));
        // Offline, the onboarding activity is kept locally instead of posted.
        assertTrue(activityPosts("Onboarding Screen").isEmpty());

        // Back online before the click, so the next tracking call can send.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        TestSupport.click(onboarding, R.id.classselect_ll);
        TestSupport.next(ClassSelectActivity.class);
        List<Map<String, String>> sent = activityPosts("Onboarding Screen");
        assertEquals(1, sent.size());
        // The kept onboarding entry goes at index 0 and the class-select entry at index 1 of the
        // same post.
        assertEquals("Class select Screen", sent.get(0).get("1[trackingData][screenName]"));

        TestSupport.launch(OnBoardingActivity.class, new Intent(app, OnBoardingActivity.class));
        // The relaunch adds one more post starting with the onboarding screen.
        assertEquals(2, activityPosts("Onboarding Screen").size());
        // That second post has no index 1, so the kept entry was not sent again.
        assertNull(activityPosts("Onboarding Screen").get(1).get("1[trackingData][screenName]"));
    }

    /**
     * Takes the next queued service start, checks that it is the registration service, and runs
     * its work synchronously on the test thread. It then settles so the upload request finishes.
     */
    private void runRegistration() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NcertGcmRegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the IntentService's work directly, since Robolectric does not start
        // services on its own.
        Robolectric.buildIntentService(NcertGcmRegistrationIntentService.class, intent).create().handleIntent();
        TestSupport.settle();
    }

    /**
     * Each delivery uses a fresh service instance, so no state carries over between messages.
     */
    private void deliver(String from, Bundle data) {
        Robolectric.buildService(NcertGcmListenerService.class).create().get().onMessageReceived(from, data);
    }

    /**
     * Builds a message Bundle under the keys he (action), messageId, message, nt, op and pm. nt is
     * always "promo", and op or pm may be null.
     */
    private static Bundle message(String action, String messageId, String text, String operation, String params) {
        Bundle data = new Bundle();
        data.putString("he", action);
        data.putString("messageId", messageId);
        data.putString("message", text);
        data.putString("nt", "promo");
        data.putString("op", operation);
        data.putString("pm", params);
        return data;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /**
     * The hits the app tracker recorded, each a map from Measurement Protocol key to value.
     */
    private List<Map<String, String>> hits() {
        Tracker tracker = QuavodorApplication.getInstance().getTracker(QuavodorApplication.TrackerName.APP_TRACKER);
        return tracker.getHits();
    }

    private boolean hasHit(String category, String action, String label) {
        // &ec, &ea and &el are the event category, action and label keys; all three must match on
        // one hit.
        return hits().stream().anyMatch(h -> category.equals(h.get("&ec")) && action.equals(h.get("&ea")) && label.equals(h.get("&el")));
    }

    /** Posts to the activity endpoint whose first entry is the given screen. */
    private List<Map<String, String>> activityPosts(String screenName) {
        // A post is kept when it went to the activity endpoint and its entry 0 names the given
        // screen.
        List<Map<String, String>> posts = new ArrayList<>();
        for (Map<String, String> p : ReplacementServer.tracking()) {
            if (ACTIVITY.equals(p.get("path")) && screenName.equals(p.get("0[trackingData][screenName]"))) {
                posts.add(p);
            }
        }
        return posts;
    }
}
