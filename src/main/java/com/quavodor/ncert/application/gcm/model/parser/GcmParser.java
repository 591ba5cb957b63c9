/*
 * Turns the server's reply to a push-token upload into an AppData, chosen by request tag. Any tag
 * other than SEND_GCM_ACCESS_TOKEN returns null, so callers must check for null.
 */
package com.quavodor.ncert.application.gcm.model.parser;

import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.constants.RequestTagConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmParser implements ApiParser {
	private static final String TAG = "GcmParser";

	@Override
	public AppData parseApiResponse(String apiResponse, String tagType)
			throws JSONException {
		AppData appData = null;

		switch (tagType) {
		case RequestTagConstant.SEND_GCM_ACCESS_TOKEN:
			appData = parseSendGcmTokenResponse(apiResponse);
			break;
		default:
			break;
		}
		return appData;
	}

	private AppData parseSendGcmTokenResponse(String apiResponse)
			throws JSONException {
		// Logs the raw reply before parsing, so it is logged even when the JSON is invalid and the
		// constructor below throws JSONException.
		MLog.d(TAG, "apiResponse" + "\t" + apiResponse);
		
		AppData appData = new AppData();
		JSONObject object = new JSONObject(apiResponse);
		// A status other than 1 is a failure, and the nested error object fills the code and
		// message, which marks the AppData unsuccessful. With status 1 or no status, data is read
		// if present; otherwise the result stays successful with null data.
		if (object.has("status") && object.getInt("status") != 1) {
			object = object.getJSONObject("error");
			appData.setErrorCode(object.getInt("code"));
			appData.setErrorMessage(object.getString("message"));
		} else if (object.has("data")) {
			object = object.getJSONObject("data");
			// A missing id gives an empty string.
			appData.setData(object.optString("id", ""));
		}
		
		return appData;
	}
}
