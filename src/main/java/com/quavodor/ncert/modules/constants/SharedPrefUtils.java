/*
 * Wraps the app's SharedPreferences reads and writes and schedules a daily alarm. It stores the
 * logged-in user id and login type, a swipe-keyed feedback counter, the installation time, the
 * last location update with its coordinates, and install-referrer and ad-config strings. Most
 * methods reach the preferences through QuavodorApplication.getInstance(), while the referrer and
 * ad methods take a Context argument. The older methods save with commit, which writes
 * synchronously; the Context-based setters use apply, which returns at once and writes in the
 * background. Each getter returns a fixed default when its key was never written.
 */
package com.quavodor.ncert.modules.constants;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.modules.solutions.controller.AlarmManagerBroadcastReceiver;

public class SharedPrefUtils {

	/**
	 * Returns USER_NOT_LOGGED_IN_FLAG (-1) when no id is stored, so callers test for -1 to detect
	 * a logged-out state.
	 */
	public static int getLoggedInUser() {
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.MN_USER,
						Context.MODE_PRIVATE);

		int userId = sharedpreferences.getInt(
				SharedPreferenceConstant.MN_USER_ID,
				SharedPreferenceConstant.USER_NOT_LOGGED_IN_FLAG);

		return userId;
	}
	
	/**
	 * Defaults to EMAIL's code 0 when nothing is stored; passing the result to
	 * LOGIN_API_TYPE.getValue recovers the enum, e.g. a stored 1 gives FACEBOOK.
	 */
	public static int getLoginType() {
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.MN_USER,
						Context.MODE_PRIVATE);

		int loginType = sharedpreferences.getInt(
				SharedPreferenceConstant.MN_LOGIN_TYPE,
				CommonConstant.LOGIN_API_TYPE.EMAIL.getCode());

		return loginType;
	}
	
	/**
	 * Stores the enum's own code rather than its ordinal, which is the value getLoginType reads
	 * back.
	 */
	public static void putUserLoginType(CommonConstant.LOGIN_API_TYPE loginType) {
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.MN_USER,
						Context.MODE_PRIVATE);

		
		Editor edit = sharedpreferences.edit();
		edit.putInt(SharedPreferenceConstant.MN_LOGIN_TYPE,
				loginType.getCode());

		edit.commit();
	}
	
	/**
	 * Writes the same file and key that getLoggedInUser reads, so storing -1 here makes the user
	 * read as not logged in.
	 */
	public static void putUserId(int userId) {
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.MN_USER,
						Context.MODE_PRIVATE);

		
		Editor edit = sharedpreferences.edit();
		edit.putInt(SharedPreferenceConstant.MN_USER_ID,
				userId);

		edit.commit();
	}
	
	public static int getFeedbackCount() {
		// reading value
		Context context = QuavodorApplication.getInstance().getApplicationContext();
		// The file is named by USER_SWIPE_COUNT and the key is USER_SWIPE_TYPE. The default count
		// is 0.
		SharedPreferences prefs = context.getSharedPreferences(
				SharedPreferenceConstant.USER_SWIPE_COUNT,
				Context.MODE_PRIVATE);
		return prefs.getInt(SharedPreferenceConstant.USER_SWIPE_TYPE, 0);
	}
	
	/**
	 * Writes the file and key that getFeedbackCount reads, so the count set here is what it
	 * returns next, in place of its default 0.
	 */
	public static void setFeedbackCount(int count) {
		Context context = QuavodorApplication.getInstance().getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(
				SharedPreferenceConstant.USER_SWIPE_COUNT,
				Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt(SharedPreferenceConstant.USER_SWIPE_TYPE, count);
		edit.commit();
	}
	
	/**
	 * settingALarm calls this only while the stored value is 0, so the first recorded time is kept
	 * across later calls.
	 */
	public static void putInstallationtime(long time){
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.LOCATION_REMINDER,
						Context.MODE_PRIVATE);

		
		Editor edit = sharedpreferences.edit();
		edit.putLong(SharedPreferenceConstant.CURRENT_TIME,
				time);

		edit.commit();
	}
	
	/**
	 * Returns 0L when unset, which settingALarm treats as not yet recorded.
	 */
	public static long getInstallationtime() {
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.LOCATION_REMINDER,
						Context.MODE_PRIVATE);

		return sharedpreferences.getLong(
				SharedPreferenceConstant.CURRENT_TIME, 0L);

	}
	
	/**
	 * Stored as a string in the same file as the installation time; getLocationUpdateTimer returns
	 * "" until this is called.
	 */
	public static void putLocationUpdateTimer(String updatedTime){
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.LOCATION_REMINDER,
						Context.MODE_PRIVATE);
		
		Editor edit = sharedpreferences.edit();
		edit.putString(SharedPreferenceConstant.LOCATION_UPDATED_TIME,
				updatedTime);

		edit.commit();
	}
	
	public static String getLocationUpdateTimer() {
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.LOCATION_REMINDER,
						Context.MODE_PRIVATE);

		return sharedpreferences.getString(
				SharedPreferenceConstant.LOCATION_UPDATED_TIME, "");

	}
	
	/**
	 * Both coordinates go through one editor and one commit, so they are saved together in a
	 * single write.
	 */
	public static void putLatitudeLongitude(String latitude,String longitude){
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.LOCATION_REMINDER,
						Context.MODE_PRIVATE);
		
		Editor edit = sharedpreferences.edit();
		edit.putString(SharedPreferenceConstant.LOCATION_LATITUDE,
				latitude);
		edit.putString(SharedPreferenceConstant.LOCATION_LONGITUDE,
				longitude);

		edit.commit();
	}
	
	public static String getLatitude() {
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.LOCATION_REMINDER,
						Context.MODE_PRIVATE);

		return sharedpreferences.getString(
				SharedPreferenceConstant.LOCATION_LATITUDE, "");

	}
	
	public static String getLongitude() {
		SharedPreferences sharedpreferences;
		sharedpreferences = QuavodorApplication.getInstance().getApplicationContext()
				.getSharedPreferences(
						SharedPreferenceConstant.LOCATION_REMINDER,
						Context.MODE_PRIVATE);

		return sharedpreferences.getString(
				SharedPreferenceConstant.LOCATION_LONGITUDE, "");

	}
	
	public static void settingALarm(Context context){
		AlarmManager alarmManager	= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent						= new Intent(context, AlarmManagerBroadcastReceiver.class);
		// The request code 0 and flags 0 never vary, so a repeated call builds an equal
		// PendingIntent, and AlarmManager replaces the earlier alarm instead of adding a second
		// one.
		PendingIntent pendingIntent			= PendingIntent.getBroadcast(context, 0, intent, 0);
		// The first call records the current time, and every later call reuses it as the first
		// trigger; once that time has passed, AlarmManager fires at once and then repeats every
		// INTERVAL_DAY (24 hours).
		if(SharedPrefUtils.getInstallationtime()==0){
			SharedPrefUtils.putInstallationtime(System.currentTimeMillis());
		}
		// daily repeating alarm starting from the stored installation time
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, SharedPrefUtils.getInstallationtime(),AlarmManager.INTERVAL_DAY, pendingIntent);
	}
	
	/**
     * Stores the install referrer string.
     * @param context current context to get shared preferences.
     * @param installReferrerString referrer string to store
     */
    public static void setReferrerString(Context context, String installReferrerString) {
        SharedPreferences prefs = context.getSharedPreferences(REFERRER_FILE_NAME, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(REFERRER_KEY, installReferrerString);
        edit.apply();
    }

    /**
     * Get referrer String from shared preferences, Can be null
     * @param context current context to get shared preferences.
     */
    public static String getReferrerString(Context context) {
        // Returns null, not an empty string, when no referrer was stored, so callers must check
        // for null.
        return context.getSharedPreferences(REFERRER_FILE_NAME, Context.MODE_PRIVATE).getString(REFERRER_KEY, null);
    }
    
    /**
     * Each value group lives in its own preferences file, and the methods above pair each file
     * name with its key, e.g. REFERRER_FILE_NAME with REFERRER_KEY.
     */
    public static final String REFERRER_FILE_NAME = "install_referrer";
    public static final String REFERRER_KEY = "install_referrer_key";
    public static final String UTM_SOURCE_KEY = "utm_source_key";

    public static final String VERSION_UPGRADE_FILE_NAME = "version_upgrade";
    public static final String VERSION_UPGRADE_FILE_KEY = "version_upgrade_key";
    
    public static final String VERSION_AD_CONFIGCOUNT= "version_configcount";
    public static final String VERSION_AD_CONFIG_KEY = "version_configcount_key";
    
    public static final String VERSION_AD_CONFIGDATE= "version_configdat e";
    public static final String VERSION_AD_CONFIG_DATE_KEY = "version_configdate_key";
    
    /**
     * Stores the version upgrade ad id.
     * @param context current context to get shared preferences.
     * @param adId ad id to store
     */
    public static void setVersionUpdateAdId(Context context, String adId) {
        // Kept in its own file, separate from the referrer, so clearing one file leaves the other
        // value intact.
        SharedPreferences prefs = context.getSharedPreferences(VERSION_UPGRADE_FILE_NAME, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(VERSION_UPGRADE_FILE_KEY, adId);
        edit.apply();
    }

    /**
     * Get version upgrade ad id from shared preferences, Can be null
     * @param context current context to get shared preferences.
     */
    public static String getVersionUpdateAdId(Context context) {
        return context.getSharedPreferences(VERSION_UPGRADE_FILE_NAME, Context.MODE_PRIVATE).getString(VERSION_UPGRADE_FILE_KEY, null);
    }
    
    /**
     * Stores the ad config count.
     * @param context current context to get shared preferences.
     * @param count count to store
     */
    public static void setAdconfigCount(Context context, String count) {
        // The count is stored as a String, not an int, so any arithmetic on it needs parsing on
        // the read side and formatting on the write side.
        SharedPreferences prefs = context.getSharedPreferences(VERSION_AD_CONFIGCOUNT, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(VERSION_AD_CONFIG_KEY, count);
        edit.apply();
    }
    
    /**
     * Unlike the other ad getters, this one defaults to the string "0", so a caller that parses it
     * gets 0 rather than a null.
     */
    public static String getAdconfigCount(Context context) {
        return context.getSharedPreferences(VERSION_AD_CONFIGCOUNT, Context.MODE_PRIVATE).getString(VERSION_AD_CONFIG_KEY, "0");
    }
    
    /**
     * Stores the ad config date.
     * @param context current context to get shared preferences.
     * @param date date to store
     */
    public static void setAdconfigDate(Context context, String date) {
        SharedPreferences prefs = context.getSharedPreferences(VERSION_AD_CONFIGDATE, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(VERSION_AD_CONFIG_DATE_KEY, date);
        edit.apply();
    }

    /**
     * Get ad config date from shared preferences, Can be null
     * @param context current context to get shared preferences.
     */
    public static String getAdconfigDate(Context context) {
        return context.getSharedPreferences(VERSION_AD_CONFIGDATE, Context.MODE_PRIVATE).getString(VERSION_AD_CONFIG_DATE_KEY, null);
    }
}
