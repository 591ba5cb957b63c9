/*
 * Thin wrappers over Android's Log at debug, error and info level. They write only when both the
 * application's runtime debugging status and the compile-time DEBUG_ENABLED constant are true;
 * otherwise the call is dropped.
 */
package com.quavodor.ncert.application.utilities;

import android.util.Log;

import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.modules.constants.CommonConstant;

public class MLog {
	
	public static void d (String tag, String msg){
		if (QuavodorApplication.getInstance().getDebuggingStatus() && (CommonConstant.DEBUG_ENABLED)) {
			Log.d(tag, msg);
		}
	}
	public static void e (String tag, String msg){
		if (QuavodorApplication.getInstance().getDebuggingStatus() && (CommonConstant.DEBUG_ENABLED)) {
			Log.e(tag, msg);
		}
	}
	public static void i (String tag, String msg){
		if (QuavodorApplication.getInstance().getDebuggingStatus() && (CommonConstant.DEBUG_ENABLED)) {
			Log.i(tag, msg);
		}
	}
}
