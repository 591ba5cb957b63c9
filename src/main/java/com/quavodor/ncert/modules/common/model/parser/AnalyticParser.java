package com.quavodor.ncert.modules.common.model.parser;

import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.constants.RequestTagConstant;

import org.json.JSONException;

public class AnalyticParser implements ApiParser {
	
	private static final String TAG = "AnalyticParser";

	/**
	 * This method invokes child methods depending on what type of response is received
	 */
	@Override
	public AppData parseApiResponse(String response, String requestTag) throws JSONException {
		AppData appData = null;
		// A null requestTag throws NullPointerException here. Any tag other than the tracking tag
		// returns null.
		switch (requestTag) {
		case RequestTagConstant.TRACK_USER_ACTIVITY_TAG:
			appData = parseTrackingResponse(response);
			break;
		default:
			break;
		}
		return appData;
	}
	
	/**
	 * Wraps the raw tracking response in AppData without parsing it.
	 * 
	 * @param response raw tracking response
	 * @return AppData holding the raw response
	 */
	private AppData parseTrackingResponse(String response) throws JSONException{
		// The response is stored as-is and logged in full at debug level.
		AppData appData = new AppData();
		appData.setData(response);
		MLog.d(TAG, "AnalyticParser" + response);
		return appData;
	}
	
	
}
