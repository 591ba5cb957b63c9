package com.quavodor.ncert.modules.solutions.model.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store and asset helpers of the solutions screens.
 */
public class Utils {

    /**
     * Opens the store page of packageName; without a store app, the web page. Anything after the
     * package name (e.g. "&referrer=...") is passed on in the query.
     */
    public static void showInMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public static String getAssetFileAsString(Context context, String assetName) {
        return com.quavodor.ncert.application.utilities.Utils.readFileFromAssetFolder(context, assetName);
    }

    /**
     * Launches the installed app, or opens its store page with the referrer suffix (null adds
     * nothing).
     */
    public static void startApplication(Context context, String packageName, String referrer) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            showInMarket(context, referrer == null ? packageName : packageName + referrer);
        }
    }
}
