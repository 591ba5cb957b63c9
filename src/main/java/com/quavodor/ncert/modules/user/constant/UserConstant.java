/*
 * Holds the user service endpoints for login, registration, profile, subject curriculum, Facebook
 * connect or association and forgot password. It also holds the JSON key names for status, board,
 * grade, user ID and error responses. The key fields are public and not final, so any class can
 * reassign them at runtime.
 */
package com.quavodor.ncert.modules.user.constant;

public class UserConstant {
	public static final String API_LOGIN = "https://www.studyportal.example/userapi/users/authenticate"; 
	public static final String API_REGISTER = "https://www.studyportal.example/userapi/users";
	/**
	 * Ends with the curriculumId filter left open, so callers append the curriculum ID to complete
	 * the query.
	 */
	public static final String API_SUBJECT = "https://www.studyportal.example/contentapi/v1/curriculum?filters[tree]=2&filters[curriculumId]=";
	public static final String API_ME_REQUEST="https://www.studyportal.example/userapi/users/me";


	/*
	 * Fb Connect 
	*/
	public static final String API_FB_CONNECT = "https://www.studyportal.example/userapi/thirdpartyauth/facebook?op_code=connect";
	public static final String API_FB_Register = "https://www.studyportal.example/userapi/thirdpartyauth/facebook?op_code=association";

	/*
	 * Forgot Password
	 */
	public static final String API_FORGOT_PASSWORD = "https://www.studyportal.example/userapi/users?op_code=forgot_password";

	
	public static String STATUS = "status";
	public static String BOARDID = "Board";
	public static String GRADEID = "Grade";
	

	public static String MN_USERID = "userId";
	
	//Error response keys
	public static String ERROR = "error";
	public static String CODE = "code";
	public static String MESSAGE = "message";

}
