/*
 * Builds a bracketed feedback tag from four parts: a short code for the device's Android release,
 * a code for the app version, the signed-in user's ID and their grade ID. getFeedbackTag rebuilds
 * both lookup maps on every call and overwrites the two fields, so they only hold the codes from
 * the latest call. The user and grade values come from the application's account data at call
 * time.
 */
package com.quavodor.ncert.modules.solutions.utils;

import android.os.Build;

import com.quavodor.ncert.application.QuavodorApplication;

import java.util.HashMap;

public class FeedbackMailEncoding {
	private static final String TAG = "FeedbackMailEncoding";
	private String appVersion;
	private String osVersionCode;

	/**
	 * The release code is found in up to two steps. First the exact release string is looked up,
	 * so "5.1.1" gives "AX". Failing that, its first three characters are tried and " X" is
	 * appended, so "4.4.5" falls back to "4.4" and gives "AQ X". Otherwise the code is "XX", as
	 * for "7.0" or a two-character release like "10".
	 */
	public String getFeedbackTag() {
		HashMap<String, String> androidVersionMap = new HashMap<String, String>();
		androidVersionMap.put("2.3", "AA");
		androidVersionMap.put("2.3.2", "AB");
		androidVersionMap.put("2.3.3", "AC");
		androidVersionMap.put("2.3.7", "AD");
		androidVersionMap.put("3.0", "AE");
		androidVersionMap.put("3.1", "AF");
		androidVersionMap.put("3.2", "AG");
		androidVersionMap.put("4.0", "AH");
		androidVersionMap.put("4.0.2", "AI");
		androidVersionMap.put("4.0.3", "AJ");
		androidVersionMap.put("4.0.4", "AK");
		androidVersionMap.put("4.1", "AL");
		androidVersionMap.put("4.1.2", "AM");
		androidVersionMap.put("4.2", "AN");
		androidVersionMap.put("4.2.2", "AO");
		androidVersionMap.put("4.3", "AP");
		androidVersionMap.put("4.4", "AQ");
		androidVersionMap.put("4.4.2", "AR");
		androidVersionMap.put("4.4.3", "AS");
		androidVersionMap.put("4.4.4", "AT");
		androidVersionMap.put("5.0", "AU");
		androidVersionMap.put("5.0.1", "AV");
		androidVersionMap.put("5.0.2", "AW");
		androidVersionMap.put("5.1.1", "AX");
		androidVersionMap.put("5.1", "AY");
		androidVersionMap.put("L", "AUL");

		androidVersionMap.put("6.0", "BA");
		androidVersionMap.put("6.0.1", "BB");
		androidVersionMap.put("6.1", "BC");
		

		// Only the "1.0.4" entry is ever read below.
		HashMap<String, String> appVersionMap = new HashMap<String, String>();
		appVersionMap.put("1.0.1", "N2");
		appVersionMap.put("1.0.2", "N3");
		appVersionMap.put("1.0.3", "N4");
		appVersionMap.put("1.0.4", "N5");

		String buildrelease = Build.VERSION.RELEASE;
		if (androidVersionMap.containsKey(buildrelease)) {
			osVersionCode = androidVersionMap.get(buildrelease);
		} else {
			// Strings of three characters or fewer are looked up unchanged; they already failed
			// the exact lookup, so they end as "XX".
			String subVersion = buildrelease.length() > 3 ? buildrelease.substring(0,3) : buildrelease;
            if(androidVersionMap.containsKey(subVersion)){
            	osVersionCode = androidVersionMap.get(subVersion)+" X";
            }            
            else{
            	osVersionCode = "XX";
            }     
		}
		// The key is fixed, so appVersion is always "N5" regardless of the installed build.
		appVersion = appVersionMap.get("1.0.4");

		// The result has the form "[AQ X-N5-<userId>-1-<gradeId>]". The literal "1" sits between
		// the user and grade IDs.
		return "[" + osVersionCode + "-" + appVersion
				+ "-"
				+ QuavodorApplication.getInstance().getAccountData().getQuavodorUserID()
				+ "-1-" + QuavodorApplication.getInstance().getAccountData().getGradeId()
				+ "]";
	}
}
