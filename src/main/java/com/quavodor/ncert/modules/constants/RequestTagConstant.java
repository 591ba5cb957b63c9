/*
 * Defines the tags that label each network request so that the matching response can be routed. A
 * parser such as AnalyticParser switches on the tag string it is given and handles only the tags
 * it has a case for, returning null for the rest. The tags are grouped by feature: schools and
 * location, version and login, social sign-in, notification tracking, one-time passwords, profile
 * updates, location lists, rewards, and screen-view and token reporting.
 */
package com.quavodor.ncert.modules.constants;

public class RequestTagConstant {
	/*
	 * Request tags are used to identify the network request sent so 
	 * that its response can be parsed and used for required functionality
	 */
	public static final String ADD_SCHOOL_MANUALLY_TAG = "add_school_manually_tag";
	/**
	 * Tags are compared as exact strings, so case matters: "request_tag_location" does not match
	 * "REQUEST_TAG_LOCATION".
	 */
	public static final String REQUEST_TAG_LOCATION = "request_tag_location";
	public static final String REQUEST_TAG_SCHOOL_LIST = "request_tag_school_list";
	public static final String REQUEST_TAG_NEARBY_SCHOOL_LIST = "request_tag_nearby_school_list";
	
	
	public static final String TAG_APP_VERSION_UPDATE 			= "TAG_APP_VERSION_UPDATE";
	/**
	 * The one tag AnalyticParser's switch handles; its response is wrapped unparsed in AppData.
	 */
	public static final String TRACK_USER_ACTIVITY_TAG 			= "TRACK_USER_ACTIVITY_TAG";
	public static final String LOGIN_REQUEST_TAG 				= "LogInRequest";
	public static final String LOGOUT_REQUEST_TAG 				= "LogOutRequest";
	/**
	 * These four are static but not final, so they are not compile-time constants. They cannot be
	 * switch case labels, and an assignment anywhere in the app would change the tag for every
	 * sender and every parser.
	 */
	public static String REGISTRATION 							= "REGISTRATION";
	public static String FORGOT_PASSWORD 						= "FORGOT_PASSWORD";
	public static String EMAIL_LOGIN 							= "EMAIL_LOGIN";
	public static String TEXTBOOK_DATA 							= "TEXTBOOK_LISTS";
	
	// Request tag for FACEBOOK 
	public static String FB_CONNECT = "fb_connect_quavodor";
	public static String FB_REGISTER = "fb_register_quavodor";
	public static String ME_REQUEST_TAG = "quavodor_me";
	public static String FB_ACCOUNT_LINK = "fb_register_quavodor_link";
	
	// Request tag for Notification tracking 
	public static final String TAG_SEND_NOTIFICATION_TRACKING	= "TAG_SEND_NOTIFICATION_TRACKING";
	
	// Request tag for Registration OTP
	public static final String SEND_OTP_SMS_FOR_AUTH			= "SEND_OTP_SMS_FOR_AUTH";
	public static final String VERIFY_OTP						= "VERIFY_OTP";
	
	// Profile API
	public static final String CURRICULUM_LIST					= "CURRICULUM_LIST";
	public static final String GRADE_LIST						= "GRADE_LIST";
	public static final String UPDATE_PROFILE 					= "UPDATE_PROFILE";
	public static final String VALIDATE_PINCODE					= "VALIDATE_PINCODE";
	
	
	/**
	 * One tag per profile field, so a response can be tied to the single field whose update it
	 * answers; each value must differ from every other tag, including UPDATE_PROFILE.
	 */
	public static final String UPDATE_PROFILE_FIRST_NAME = "UPDATE_PROFILE_FIRST_NAME";
	public static final String UPDATE_PROFILE_LAST_NAME = "UPDATE_PROFILE_LAST_NAME";
	public static final String UPDATE_PROFILE_GENDER = "UPDATE_PROFILE_GENDER";
	public static final String UPDATE_PROFILE_DOB = "UPDATE_PROFILE_DOB";
	public static final String UPDATE_PROFILE_MOBILE = "UPDATE_PROFILE_MOBILE";
	public static final String UPDATE_PROFILE_ALTERNATE_EMAIL = "UPDATE_PROFILE_ALTERNATE_EMAIL";
	public static final String UPDATE_PROFILE_EMAIL = "UPDATE_PROFILE_EMAIL";
	public static final String UPDATE_PROFILE_USERNAME = "UPDATE_PROFILE_USERNAME";
	public static final String UPDATE_PROFILE_COUNTRY_NAME = "UPDATE_PROFILE_COUNTRY_NAME";
	public static final String UPDATE_PROFILE_CITY_NAME = "UPDATE_PROFILE_CITY_NAME";
	public static final String UPDATE_PROFILE_STATE_NAME = "UPDATE_PROFILE_STATE_NAME";
	public static final String UPDATE_PROFILE_ADDRESS = "UPDATE_PROFILE_ADDRESS";
	public static final String UPDATE_PROFILE_CURRICULUM = "UPDATE_PROFILE_CURRICULUM";
	public static final String UPDATE_PROFILE_GRADE = "UPDATE_PROFILE_GRADE";
	public static final String UPDATE_PROFILE_PASSWORD = "UPDATE_PROFILE_PASSWORD";
	public static final String UPDATE_PROFILE_SCHOOL_ID = "UPDATE_PROFILE_SCHOOL_ID";
	
	//Add Location
	public static final String GET_COUNTRIES = "get_countries";
	public static final String GET_STATES = "get_states";
	public static final String GET_CITIES = "get_cities";
	
	//Rewards And Badges
	public static final String REWARDS_AND_BADGES = "REWARDS_AND_BADGES";
	public static final String GET_CURRENT_COUNTRY_DETAIL = "GET_CURRENT_COUNTRY_DETAIL";
	
	//Send Screen view
	public static final String SEND_SCREEN_VIEW="SEND_SCREEN_VIEW";
	public static final String SEND_GCM_ACCESS_TOKEN="SEND_GCM_ACCESS_TOKEN";
}
