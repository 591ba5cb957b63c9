/*
 * Holds string keys for intent data, a sender string and the platform's broadcast action name for
 * incoming SMS.
 */
package com.quavodor.ncert.modules.constants;

public class IntentConstant {
	
	// Intent related keys 
	public static final String COUNTRY_KEY = "selected_country";
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String MAP = "map";
	public static final String SMS_VERIFICATION_SENDER_NUMBER = "MERITN";
	private final int PICK_GRADE = 25;
	
	//Action codes
	public static final String SMS_RECEIVED_ACTION_BROADCAST_TAG = "android.provider.Telephony.SMS_RECEIVED";

}
