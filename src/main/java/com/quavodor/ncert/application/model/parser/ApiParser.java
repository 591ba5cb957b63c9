/*
 * Turns a raw API response of a given type into AppData, and may throw JSONException.
 */
package com.quavodor.ncert.application.model.parser;

import com.quavodor.ncert.application.model.data.AppData;

import org.json.JSONException;

public interface ApiParser {
	public abstract AppData parseApiResponse(String response, String type)
			throws JSONException;
}
