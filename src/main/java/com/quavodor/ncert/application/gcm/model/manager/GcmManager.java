/*
 * Builds the form fields that register this device's push token with the server and passes them to
 * the inherited postData under the caller's request tag. The parser and listener given to the
 * first constructor go to the Manager superclass, so the reply is handled there rather than in
 * this class.
 */
package com.quavodor.ncert.application.gcm.model.manager;

import android.content.Context;
import android.os.Build;

import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.manager.Manager;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.Utils;

import java.util.HashMap;
import java.util.Map;

public class GcmManager extends Manager {

	private static final String TAG = "GcmManager";

	public GcmManager(ApiParser apiParser,
			OnAPIResponseListener onApiResponseListener) {
		super(apiParser, onApiResponseListener);
	}

	public GcmManager() {
	}

	public void sendGcmTokenToServer(String requestTag,
			String token, Context context) {
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("access_token", token);
		nameValuePairs.put("package_id", context.getPackageName());
		nameValuePairs.put("device_id", Utils.getDeviceId(context));
		nameValuePairs.put("app_version",
				Utils.getAppVersionName(context));
		// Prefixes the platform release string, so release 9 is sent as "Android 9".
		nameValuePairs.put("os_version", "Android " + Build.VERSION.RELEASE);
		nameValuePairs.put("device_type", Utils.isTablet(context) ? "tab"
				: "phone");

		String url = "https://www.study-platform.example/notificationapi/devices";

		postData(url, null, nameValuePairs, requestTag);
	}

}
