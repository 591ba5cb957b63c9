/*
 * Holds the server base addresses and the endpoint URLs the app calls, all as string constants.
 * One of the server addresses is chosen as DOMAIN_NAME, and each API constant is that base joined
 * with a path and sometimes fixed query parameters.
 */
package com.quavodor.ncert.modules.constants;

public class URLConstant {

    public static final String LIVE_SERVER = "https://www.learnsite.example";
    public static final String QA_SERVER = "https://www.qa-portal.example";
    public static final String FBQA_SERVER = "https://fbqa.example";
    public static final String HAPPY_POTU_SERVER = "https://staging-two.example";
    public static final String IAPPLECT_SERVER = "https://devserver.example";

    /**
     * Every API constant below is built from this value when the class is initialised, so changing
     * it to one of the other server constants moves all of those endpoints together.
     */
    public static final String DOMAIN_NAME = LIVE_SERVER;

    public static final String MN_DOMAIN_NAME2 = "http://10.0.2.70";
    /**
     * DownloadChapterService puts this host in front of image sources that do not contain "http".
     */
    public static final String IMG_DOMAIN_NAME = "http://img.cdnhost.example";

    // Get Update Status
    public static final String API_GET_UPDATE_VERSION = DOMAIN_NAME + "/mobileapi/validate_version";

    // Get Grade list
    public static final String API_GRADE_LIST = DOMAIN_NAME + "/contentapi/v1/grades?projection=name,id";

    // Get country details from the user's location
    public static final String API_GET_COUNTRY_DETAIL = DOMAIN_NAME + "/userapi/location?op_code=ip_location&version=2";

    // User Login
    public static final String LOGIN = DOMAIN_NAME + "/userapi/users/authenticate";

    // Logout User
    public static final String LOGOUT_USER = DOMAIN_NAME + "/mnapi/json/logout/";

    // Save gcm for push services
    public static final String API_SEND_GCM_TOKEN = DOMAIN_NAME + "/notificationapi/devices";

    // Get School Details
    public static final String API_USER_SCHOOL_INFO = DOMAIN_NAME + "/schoolapi/search?";

    public static final String USERS_API = DOMAIN_NAME + "/userapi/users/";

    /**
     * Unlike their neighbours, these three fields are not final, so they are not compile-time
     * constants and any code can reassign them.
     */
    public static String API_USER_COUNTRIES_INFO = DOMAIN_NAME + "/userapi/countries/";

    public static String API_USER_STATES_INFO = DOMAIN_NAME + "/userapi/states";

    public static String API_USER_CITIES_INFO = DOMAIN_NAME + "/userapi/cities";

    public static final String API_NEARBY_SCHOOL = DOMAIN_NAME + "/schoolapi/schools?op_code=search_nearby_schools";

    public static final String API_SEND_OTP_TO_MOBILE = DOMAIN_NAME + "/userapi/verify/phone?op_code=send_otp";

    /**
     * The URL ends with "pincode=", so the pincode value is appended directly to it.
     */
    public static final String API_GET_VALIDATE_PINCODE = DOMAIN_NAME + "/userapi/cities?op_code=validate_pincode&version=2&pincode=";

}
