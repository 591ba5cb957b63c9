/*
 * Callback for a finished request, chosen by request tag: a parsed result, server error text, or a
 * JSON parsing failure.
 */
package com.quavodor.ncert.application.model.listener;

import com.quavodor.ncert.application.model.data.AppData;

import org.json.JSONException;

public interface OnAPIResponseListener {

	public void onAPIResponse(AppData appData, String tagType);

	public void onInternalServerError(String error, String tagType);

	public void onAPIParsingException(JSONException e, String tagType);

}
