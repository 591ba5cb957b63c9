/*
 * Collects app-wide values: a feedback contact and subject, broadcast action strings, request
 * parameter keys, tracking keys and a debug switch. It also holds the LOGIN_API_TYPE enum, which
 * maps login methods to the int codes that SharedPrefUtils stores.
 */
package com.quavodor.ncert.modules.constants;

public class CommonConstant {

	public static final String FEEDBACK_EMAIL = "help@support.example";
	
	public static final String FEEDBACK_EMAIL_SUBJECT = "My Feedback for NCERT Solutions by Example Learning Android App";
	
	public static final int RESPONSE_CODE_CHAPTER_CLICKED = 9;
	/**
	 * Custom broadcast action strings; a sender and a receiver match only when both use the
	 * identical string, so each value must stay unique.
	 */
	public static final String CLOSE_SCREEN = "com.meritnaton.ACTION_CLOSE_SCREENS";
	public static final String BOARD_CHANGE = "com.meritnaton.ACTION_DIFFERENT_BARRD";
	public static final String BOARD_REFRESH ="com.meritnaton.ACTION_BOARD_REFRESH";
	public static final String UPDATE_PROFILE = "com.meritnaton.ACTION_PROFILE_UPDATE";
	public static final String CHANGEDOWNLOAD_STATUS ="com.meritnaton.ACTION_CHANGE_DOWNLOAD";
		
	// All api parameter keys 
	public static final String API_PARAM_MOBILE = "mobile";
    public static final String API_PARAM_USERNAME = "username";
    public static final String API_PARAM_ISD = "isd";
    public static final String API_PARAM_LOGIN = "login";
	public static final String API_PARAM_PASSPHRASE = "password";
	public static final String API_PARAM_FULL_NAME = "fullname";
	public static final String API_PARAM_CONFIRM_PASSPHRASE = "confirmpassword";
	public static final int REQUEST_TAG_LOGIN = 6;
	
	public static final Boolean DEBUG_ENABLED = true;

	public static final String APP_TRACKING_REFERER_TIME_SPENT_KEY= "refererTimeSpent"; 
	public static final String APP_TRACKING_OTYPE_KEY= "otype"; 
	
	//Update Profile APi Param
	public static final String API_PARAMS_UPDATEUSERPROFILE_GRADE_ID = "gradeId";
	public static final String API_PARAMS_UPDATEUSERPROFILE_CURRICULAM_ID = "curriculumId";
	public static final String API_PARAMS_UPDATEUSERPROFILE_EMAIL = "email";
	
	/**
	 * Each login method carries a fixed int code, and SharedPrefUtils persists that code rather
	 * than the ordinal; reordering the constants is harmless, but changing a code would misread
	 * values already saved.
	 */
	public enum LOGIN_API_TYPE{
		 EMAIL (0), FACEBOOK(1),NO_LOGIN(2); 
		 private int code;
		     private LOGIN_API_TYPE(int _code) {
		         this.code = _code;
		     }
		    /**
		     * Linear search by code that falls back to EMAIL for any unknown value, e.g.
		     * getValue(1) gives FACEBOOK while getValue(5) gives EMAIL.
		     */
		    public static LOGIN_API_TYPE getValue(int _code) {
			for(LOGIN_API_TYPE item : LOGIN_API_TYPE.values()) {
				if(item.getCode() == _code) {
					return item;
				}
			}
			return LOGIN_API_TYPE.EMAIL;
		}
		    public int getCode() {
		        return code;
		    }  
	}
}
