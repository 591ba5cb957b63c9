/*
 * Implements the API response listener with empty bodies, so any response, internal server error
 * or parsing exception delivered to it is silently dropped.
 */
package com.quavodor.ncert.application.analytics;

import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;

import org.json.JSONException;

public class AnalyticsResponseCallback implements OnAPIResponseListener {

	@Override
	public void onAPIResponse(AppData appData, String requestTag) {

	}

	@Override
	public void onInternalServerError(String errorMsg, String requestTag) {

	}

	@Override
	public void onAPIParsingException(JSONException ex, String requestTag) {

	}

}
