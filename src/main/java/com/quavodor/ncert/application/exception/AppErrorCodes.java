/*
 * Holds plain integer constants: four handling choices numbered 0 to 3, then two larger error code
 * values.
 */
package com.quavodor.ncert.application.exception;

public class AppErrorCodes {

    public static final int SHOW_TOAST_MESSAGE = 0;
    public static final int SHOW_POPUP_MESSAGE = 1;
    public static final int DO_NOTHING = 2;
    public static final int LOG_OUT_USER = 3;
    
    
    public static final int UNAUTHORIZED_ACCESS = 140011;
    public static final int USER_NOT_LOGGED_IN = 10002;

}
