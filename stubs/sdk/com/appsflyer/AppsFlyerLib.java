/*
 * Stand-in for the AppsFlyer attribution SDK, which can't be had here: it records the key, the
 * launches and the in-app events it is given, in a list a run can read (getRecords()); nothing goes
 * over the network.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final List<String> records = new ArrayList<String>();
    private static String appsFlyerKey;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void sendTracking(Context context) {
        records.add("launch " + context.getPackageName() + " key=" + appsFlyerKey);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        records.add("event " + eventName + " " + eventValues);
    }

    /** One line per launch ("launch <package> key=<key>") or event ("event <name> {values}"). */
    public static List<String> getRecords() {
        return records;
    }
}
