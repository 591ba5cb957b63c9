/*
 * Declares the network calls a request manager offers: GET, form POST and multipart file upload,
 * each labelled with a tag that cancelRequestByTag later uses to cancel pending requests.
 */
package com.quavodor.ncert.application.model.manager;

import java.io.File;
import java.util.Map;

public interface WebServiceRules {
	public void getData(String requestUrl, Map<String, String> requestHeaders,
			String classTag);

	public void postData(String requestUrl, Map<String, String> requestHeaders,
			Map<String, String> postData, String classTag);

	/**
	 * Argument order differs from postData: here the form fields come before the headers.
	 */
	public void uploadFiles(String requestUrl, Map<String, String> postData,
			Map<String, String> requestHeaders, Map<String, File> fileList,
			String classTag);
	
	public void cancelRequestByTag(String tag);
}
