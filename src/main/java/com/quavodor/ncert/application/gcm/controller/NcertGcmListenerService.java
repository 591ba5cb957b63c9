/*
 * Receives pushed messages and turns them into a system notification, chosen by the numeric "he"
 * action key. Empty bundles, bundles with a "CMD" key and messages from a "/topics/" sender are
 * ignored. Key 1 with operation "NC" builds a PushNotificationData from the '#'-separated "pm" ids
 * and opens OnBoardingActivity. Key 2 opens a store listing, and key 3 opens a given URL.
 * Notification tracking is sent before the switch whenever both type and message id are present,
 * and every path that shows something ends in sendNotification.
 */
package com.quavodor.ncert.application.gcm.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.gcm.model.data.PushNotificationData;
import com.quavodor.ncert.modules.user.controller.OnBoardingActivity;

public class NcertGcmListenerService extends GcmListenerService {

    private static final String TAG = "RipplGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from          SenderID of the sender.
     * @param notifications Data bundle containing message data as key/value pairs.
     *                      For Set of keys use notifications.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle notifications) {

        // A null bundle carries nothing to show or track, so handling stops here.
        if (null == notifications) {
            return;
        }
        // Bundles carrying a "CMD" key are dropped before logging, tracking or any notification.
        if (notifications.containsKey("CMD")) {
            return;
        }

        Log.d(TAG, "From: " + from);

        // Topic messages, such as those for the "global" topic the registration service subscribes
        // to, are logged but otherwise ignored.
        if (from != null && from.startsWith("/topics/")) {
            // message received from some topic.
        } else {

            String actionText = notifications.getString("he");
            String messageId = notifications.getString("messageId");
            // "he" must be a decimal integer string. Otherwise parseInt throws
            // NumberFormatException before any tracking is sent.
            int actionKey = Integer.parseInt(actionText);

            String message = notifications.getString("message");
            String notificationType = notifications.getString("nt");
            String operation = null;
            String param = null;

            // Tracking needs both the notification type and the message id. If either is null or
            // empty, the notification is still handled but not tracked.
            if (!TextUtils.isEmpty(notificationType) && !TextUtils.isEmpty(messageId)) {
                QuavodorApplication.getInstance().getInternalTracker().
                        sendNotificationTracking(notificationType, messageId);

            }

            Intent intent = null;

            // Key values other than 1, 2 and 3 fall through the switch, so no notification is
            // shown.
            switch (actionKey) {
                case 1:
                    operation = notifications.getString("op");
                    // Only operation "NC", in any letter case, leads on to a notification for key
                    // 1.
                    if (operation.equalsIgnoreCase("NC")) {
                        param = notifications.getString("pm");
                        handleParams(message, param, messageId);
                    }
                    break;
                case 2:
                    String androidBundleId = notifications.getString("androidURL");
                    // Without an "androidURL" value, the store page for this app's own package is
                    // opened.
                    if (TextUtils.isEmpty(androidBundleId)) {
                        androidBundleId = getPackageName();
                    }
                    try {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + androidBundleId));
                    } catch (ActivityNotFoundException anfe) {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + androidBundleId));
                    }
                    sendNotification(intent, message);
                    break;
                case 3:
                    String androidURL = notifications.getString("androidURL");
                    // For key 3, "androidURL" is used as a full URI to view rather than as a
                    // package name.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidURL));
                    sendNotification(intent, message);
                    break;
            }
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param intent       Intent to start the action.
     * @param notiMessage Message received via GCM
     */
    private void sendNotification(Intent intent, String notiMessage) {
        // FLAG_ACTIVITY_CLEAR_TOP - If the activity being started is already running in the current task,
        // no new version of the activity is started. Rather, the existing activity is shutdown
        // and a new one started in its place so that the Intent can be delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and FLAG_ONE_SHOT mean the pending intent can be fired once, when the
        // user taps the notification.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(notiMessage)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notiMessage))
                        .setContentIntent(pendingIntent);

        //Setting notification color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Accent color is only applied on Lollipop and later, matching the icon choice in
            // getNotificationIcon.
            notificationBuilder.setColor(getResources().getColor(R.color.appcolor_orange));
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification is posted with id 0, so a new push replaces the one still showing
        // instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * fetch the application icon resource
     *
     * @return icon resource id
     */
    private int getNotificationIcon() {
        // Lollipop and later get the separate "notification" drawable, while older versions use
        // the app icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification : R.drawable.app_icon;
    }


    /**
     * Builds push data from the '#'-separated parameter and shows a notification.
     *
     * @param message   notification
     * @param param     '#'-separated ids
     * @param messageId id of the pushed message
     */
    private void handleParams(String message, String param, String messageId) {
        PushNotificationData pushNotificationData = new PushNotificationData();

        // messageId must be a decimal integer, or parseInt throws NumberFormatException and no
        // notification is shown.
        pushNotificationData.setMessageId(Integer.parseInt(messageId));
        //parameters:
        if (param != null && param.length() > 0) {
            // Ids are positional: "1#9#3#12#4" gives five parts and sets curr, grade, subject,
            // text book and chapter ids. split drops trailing empty parts, so "1#9#3#" counts as
            // three.
            String[] list = param.split("#");
            switch (list.length) {
                case 6:
                    pushNotificationData.setCurrId(Integer.parseInt(list[0]));
                    pushNotificationData.setGradeId(Integer.parseInt(list[1]));
                    pushNotificationData.setSubjectId(Integer.parseInt(list[2]));
                    pushNotificationData.setTextBookId(Integer.parseInt(list[3]));
                    pushNotificationData.setChapterId(Integer.parseInt(list[4]));
                    pushNotificationData.setQuestionId(Integer.parseInt(list[5]));
                    break;
                case 5:
                    pushNotificationData.setCurrId(Integer.parseInt(list[0]));
                    pushNotificationData.setGradeId(Integer.parseInt(list[1]));
                    pushNotificationData.setSubjectId(Integer.parseInt(list[2]));
                    pushNotificationData.setTextBookId(Integer.parseInt(list[3]));
                    pushNotificationData.setChapterId(Integer.parseInt(list[4]));
                    break;
                case 4:
                    pushNotificationData.setCurrId(Integer.parseInt(list[0]));
                    pushNotificationData.setGradeId(Integer.parseInt(list[1]));
                    pushNotificationData.setSubjectId(Integer.parseInt(list[2]));
                    pushNotificationData.setTextBookId(Integer.parseInt(list[3]));
                    break;
                case 3:
                    pushNotificationData.setCurrId(Integer.parseInt(list[0]));
                    pushNotificationData.setGradeId(Integer.parseInt(list[1]));
                    pushNotificationData.setSubjectId(Integer.parseInt(list[2]));
                    break;
                // Fewer than three or more than six parts set no ids, but the notification below
                // still opens with only the message id set.
                default:
                    break;
            }

            Intent intent = new Intent(this, OnBoardingActivity.class);
            Bundle bundle = new Bundle();
            // The data travels to OnBoardingActivity serialized under the "push_data" key.
            bundle.putSerializable("push_data", pushNotificationData);
            intent.putExtras(bundle);
            sendNotification(intent, message);
        }
    }
}
