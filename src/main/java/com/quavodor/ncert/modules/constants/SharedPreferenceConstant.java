/*
 * Names the SharedPreferences files and keys that SharedPrefUtils uses, plus the -1 user-id
 * default that means no one is logged in.
 */
package com.quavodor.ncert.modules.constants;

public class SharedPreferenceConstant {

	public static final String MN_USER_ID = "mnUserId";
	public static final String MN_USER = "com.quavodor.ncert." + "." + "quavodor-user";
	public static final String MN_LOGIN_TYPE = "mnLoginType";
	public static final String APP_SCOPE ="com.quavodor.ncert.";
	public static final int USER_NOT_LOGGED_IN_FLAG = -1;

	public static final String CURRENT_TIME = "current_time";
	public static final String LOCATION_UPDATED_TIME = "location_updated_time";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	/**
	 * LOCATION_REMINDER is a file name, not a key: that file holds CURRENT_TIME,
	 * LOCATION_UPDATED_TIME and both coordinates.
	 */
	public static final String LOCATION_REMINDER = "location_reminder";
	
	public static final String LOCATION_LATITUDE = "location_latitude";
	public static final String LOCATION_LONGITUDE = "location_longitude";
	
	public static final String USER_SWIPE_TYPE = "mnSwipeCount";
	/**
	 * USER_SWIPE_COUNT names the file and USER_SWIPE_TYPE names the key under which the feedback
	 * counter is kept.
	 */
	public static final String USER_SWIPE_COUNT = "USER_SWIPE_COUNT";
	 
	
}
