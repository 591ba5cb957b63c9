/*
 * Callback for a JSON parsing failure, or for another exception without details.
 */
package com.quavodor.ncert.application.model.listener;

import org.json.JSONException;

public interface ParsingExceptionCallback {

	public void onApiParsingException(JSONException e);
	
	public void onException();

}
