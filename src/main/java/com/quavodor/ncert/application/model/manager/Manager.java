/*
 * Sends GET, form POST and multipart requests through ApiRequest, a StringRequest subclass that
 * hands Volley's result to handleResponse or handleError, and reads and writes whole AppData
 * objects with Java serialization. send and uploadFiles build an anonymous ApiRequest whose
 * headers, form fields or body are worked out only when Volley performs the request. Both
 * callbacks read the parser and listener fields when the reply arrives, so initWebService must run
 * before any reply comes back.
 */
package com.quavodor.ncert.application.model.manager;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.j256.ormlite.dao.Dao;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.constants.MessageConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Base of every manager. Requests go through the application's Volley queue with the request tag
 * as Volley tag; each gets exactly one callback on the main thread: a 2xx body is handed to the
 * parser and its result (which may be null) to onAPIResponse, a JSONException from the parser to
 * onAPIParsingException, and an HTTP or network error to onInternalServerError. Without a listener
 * the outcome is dropped. AppData files live in the app's files directory.
 */
public class Manager implements WebServiceRules, SerializeAndDeserializePOJORules {

	private static final String TAG = "Manager";

	private ApiParser apiParser;
	private OnAPIResponseListener onAPIResponseListener;
	private Dao dao;

	/**
	 * With no listener set, handleResponse and handleError drop every outcome until initWebService
	 * is called.
	 */
	public Manager() {
	}

	public Manager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
		initWebService(apiParser, onAPIResponseListener);
	}

	public Manager(Dao dao) {
		this.dao = dao;
	}

	/**
	 * May be called again to swap the parser and listener; replies still queued are delivered to
	 * whichever pair is set when they arrive.
	 */
	public void initWebService(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
		this.apiParser = apiParser;
		this.onAPIResponseListener = onAPIResponseListener;
	}

	/**
	 * The application creates this helper once and shares it, so every manager uses the same
	 * database connection.
	 */
	public FrameworkORMDatabaseHelper getHelper() {
		return QuavodorApplication.getInstance().getHelper();
	}

	@Override
	public void getData(String requestUrl, Map<String, String> requestHeaders, String classTag) {
		// A GET has no form body; the null map becomes an empty one in withoutNulls.
		send(Request.Method.GET, requestUrl, requestHeaders, null, classTag);
	}

	/**
	 * Every caller passes (url, null, params, tag): the third map is the form body and the second
	 * holds extra headers, as in getData. Null values are left out.
	 */
	@Override
	public void postData(String requestUrl, Map<String, String> requestHeaders,
			Map<String, String> postData, String classTag) {
		send(Request.Method.POST, requestUrl, requestHeaders, postData, classTag);
	}

	private void send(int method, String requestUrl, final Map<String, String> requestHeaders,
			final Map<String, String> postData, String classTag) {
		// getHeaders and getParams run when Volley sends the request, not here, so they read the
		// caller's maps as they are at that time.
		StringRequest request = new ApiRequest(method, requestUrl, classTag) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return buildHeaders(requestHeaders);
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return withoutNulls(postData);
			}
		};
		// The same string is the Volley tag used by cancelRequestByTag and the classTag passed to
		// the parser and listener.
		QuavodorApplication.getInstance().addToRequestQueue(request, classTag);
	}

	/**
	 * Posts the fields and files as multipart/form-data; each file part is named by its key.
	 */
	@Override
	public void uploadFiles(String requestUrl, final Map<String, String> postData,
			final Map<String, String> requestHeaders, final Map<String, File> fileList, String classTag) {
		// A timestamp makes the boundary differ from one request to the next; it must not appear
		// inside any part.
		final String boundary = "----NcertBoundary" + System.currentTimeMillis();
		StringRequest request = new ApiRequest(Request.Method.POST, requestUrl, classTag) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return buildHeaders(requestHeaders);
			}

			@Override
			public String getBodyContentType() {
				return "multipart/form-data; boundary=" + boundary;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					// The body is rebuilt each time Volley asks for it, so the files are read
					// again on a retry.
					return buildMultipartBody(boundary, withoutNulls(postData), fileList);
				} catch (IOException e) {
					// getBody may only throw AuthFailureError, so a read failure is wrapped; it
					// reaches handleError, which shows the generic message because it is not a
					// NetworkError.
					throw new AuthFailureError("Can't read the files to upload", e);
				}
			}
		};
		QuavodorApplication.getInstance().addToRequestQueue(request, classTag);
	}

	private static byte[] buildMultipartBody(String boundary, Map<String, String> fields,
			Map<String, File> files) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// With boundary B and field a=1 this writes --B, the header line name="a", a blank line,
		// then 1, each line ending in CRLF.
		for (Map.Entry<String, String> field : fields.entrySet()) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
					+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// Fields are never null here because withoutNulls always returns a map, but the file map
		// can be.
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + file.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// Each file is copied whole into the in-memory body, and the stream is closed even
				// if the copy fails.
				FileInputStream in = new FileInputStream(file.getValue());
				try {
					Utils.CopyStream(in, body);
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The boundary followed by two dashes closes the multipart body.
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}

	@Override
	public void cancelRequestByTag(String tag) {
		// Volley delivers nothing for a cancelled request, so its listener is not called.
		QuavodorApplication.getInstance().getRequestQueue().cancelAll(tag);
	}

	/**
	 * The app's default headers (appId, appVersion, appVersionCode) plus the caller's.
	 */
	private static Map<String, String> buildHeaders(Map<String, String> requestHeaders) {
		// The caller's headers go in after the defaults, so a caller key with the same name
		// replaces the default value.
		Map<String, String> headers = withoutNulls(Utils.getApiRequestHeader(QuavodorApplication.getInstance()));
		headers.putAll(withoutNulls(requestHeaders));
		return headers;
	}

	/**
	 * Volley refuses null keys and values, so those entries are left out.
	 */
	private static Map<String, String> withoutNulls(Map<String, String> map) {
		// Always a new HashMap, so buildHeaders can add to it without touching the maps passed in.
		Map<String, String> result = new HashMap<String, String>();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					result.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	private void handleResponse(String response, String classTag) {
		// Without a listener the body is not parsed at all.
		if (onAPIResponseListener == null) {
			return;
		}
		AppData appData;
		try {
			appData = apiParser.parseApiResponse(response, classTag);
		} catch (JSONException e) {
			MLog.e(TAG, classTag + " " + e.getMessage());
			onAPIResponseListener.onAPIParsingException(e, classTag);
			return;
		}
		// A parser may return null; it is passed on as is.
		onAPIResponseListener.onAPIResponse(appData, classTag);
	}

	private void handleError(VolleyError error, String classTag) {
		// The HTTP status is logged only when the server actually replied.
		MLog.e(TAG, classTag + " " + error
				+ (error.networkResponse != null ? " status " + error.networkResponse.statusCode : ""));
		if (onAPIResponseListener == null) {
			return;
		}
		// NetworkError and its subclasses get the no-network message; timeouts and HTTP error
		// statuses are other VolleyError types and get the generic one.
		String message = error instanceof NetworkError ? MessageConstants.NO_NETWORK_MESSAGE
				: MessageConstants.OOPS_SOMETHING_WENT_WRONG;
		onAPIResponseListener.onInternalServerError(message, classTag);
	}

	/**
	 * A string request whose outcome goes to this manager's parser and listener. A body without a
	 * charset is read as UTF-8.
	 */
	private class ApiRequest extends StringRequest {

		ApiRequest(int method, String url, final String classTag) {
			super(method, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					handleResponse(response, classTag);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handleError(error, classTag);
				}
			});
		}

		/**
		 * Replaces StringRequest's decoding, which falls back to ISO-8859-1 when no charset is
		 * given.
		 */
		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String parsed;
			try {
				// The charset comes from the Content-Type header; an unknown charset name throws
				// and the bytes are then read with the platform default.
				parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				parsed = new String(response.data);
			}
			// The cache entry follows the reply's cache headers, so Volley may serve a cached
			// copy.
			return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		}
	}

	/**
	 * Null when no such file was saved.
	 */
	@Override
	public AppData getDeSerializedBeanObject(Context context, String filePath) throws IOException {
		// The name is resolved in the same files directory that openFileOutput and deleteFile use,
		// so save, read and clean all reach the same file; it must be a plain name without
		// separators.
		File file = new File(context.getFilesDir(), filePath);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return (AppData) in.readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	@Override
	public void saveSerializedBeanObject(Context context, String filePath, AppData appData) throws IOException {
		// MODE_PRIVATE replaces any earlier file of the same name.
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filePath, Context.MODE_PRIVATE));
		try {
			out.writeObject(appData);
		} finally {
			out.close();
		}
	}

	@Override
	public boolean cleanSerializedFile(Context context, String filePath) {
		// False when no such file existed or it could not be deleted.
		return context.deleteFile(filePath);
	}
}
