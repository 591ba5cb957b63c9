/*
 * Sends usage reports to the server: page views, notification events and device location, each as
 * a map of form fields passed to the inherited postData with a request tag. Each send first calls
 * initWebService(this, this), so this object is both parser and listener for its own requests.
 * Only the location tag is parsed and answered, and its outcome goes to the
 * OnLocationPostListener, which must be set beforehand or the outcome is dropped.
 */
package com.quavodor.ncert.application.model.manager;

import android.os.Build;

import com.j256.ormlite.dao.Dao;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.data.TrackingData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.listener.OnLocationPostListener;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.RequestTagConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalTrackingManager extends Manager implements OnAPIResponseListener, ApiParser {

	public static final String API_SEND_SCREEN_TRACKING = "https://www.study-platform.example/trackingapi/v1/activity";
	public static final String API_NOTIFICATION_TRACKING = "https://www.study-platform.example/notificationapi/track_notifications";
	/**
	 * A base only: sendLocationUpdates appends the user id and "/location", so user 42 gives a
	 * path ending in users/42/location.
	 */
	public static final String LOCATION_SEND = "https://www.study-platform.example/userapi/users/";

	/**
	 * Null until setOnLocationPostListener is called, and each use checks for null.
	 */
	private OnLocationPostListener onLocationPostListener;

	public InternalTrackingManager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
		super(apiParser, onApiResponseListener);
	}

	public InternalTrackingManager() {
	}

	public InternalTrackingManager(Dao dao) {
		super(dao);
	}

	/**************** API & utility methods for Tracking ****/
	public void sendInternalTracking(TrackingData trackingData) {
		// A null entry is ignored; otherwise it is wrapped in a one-element list so single and
		// batch sends share one posting loop.
		if (trackingData != null) {
			List<TrackingData> trackingDataList = new ArrayList<TrackingData>();
			trackingDataList.add(trackingData);
			postInternalTracking(trackingDataList);
		}
	}

	public void sendInternalTrackingArray(List<TrackingData> trackingDataList) {
		if (trackingDataList != null && trackingDataList.size() > 0) {
			postInternalTracking(trackingDataList);
		}
	}

	public void sendNotificationTracking(String type, String messageId) {
		// This tag has no case in parseApiResponse or onAPIResponse, so no result is reported
		// back.
		initWebService(this, this);
		Map<String, String> nameValuePairs = new HashMap<String, String>();

		nameValuePairs.put("type", type);
		nameValuePairs.put("id", messageId);

		postData(API_NOTIFICATION_TRACKING, null, nameValuePairs, RequestTagConstant.TAG_SEND_NOTIFICATION_TRACKING);
	}

	private void postInternalTracking(List<TrackingData> trackingDataList) {
		initWebService(this, this);

		// Each non-null entry becomes its own postData request, so a list of three sends three
		// requests. Null entries are skipped but keep their index.
		for (int i = 0; i < trackingDataList.size(); i++) {
			TrackingData trackingData = trackingDataList.get(i);
			if (trackingData != null) {
				Map<String, String> nameValuePairs = new HashMap<String, String>();

				// Keys carry the list index as a prefix, e.g. entry 2 sends "2[otype]" and
				// "2[trackingData][gradeId]", even though each map holds only one entry.
				nameValuePairs.put(i + "[otype]", "PAGEVIEW");
				nameValuePairs.put(i + "[appId]",
						QuavodorApplication.getInstance().getApplicationContext().getPackageName());
				nameValuePairs.put(
						i + "[appVersion]",
						Utils.getAppVersionName(QuavodorApplication.getInstance().getApplicationContext()));
				// For SDK 28 on release 9 this reads "Android SDK: 28 (9)".
				nameValuePairs.put(i + "[OS]", "Android SDK: " + Build.VERSION.SDK_INT + " ("
						+ Build.VERSION.RELEASE + ")");
				nameValuePairs.put(i + "[requestSource]", "android");

				nameValuePairs.put(i + "[userId]", trackingData.getUserId());
				nameValuePairs.put(i + "[trackingData][currId]", trackingData.getCurriculumId());
				nameValuePairs.put(i + "[trackingData][gradeId]", trackingData.getGradeId());
				nameValuePairs.put(i + "[trackingData][subjectId]", trackingData.getSubjectId());
				nameValuePairs.put(i + "[trackingData][textbookId]", trackingData.getTextBookId());
				nameValuePairs.put(i + "[trackingData][chapterId]", trackingData.getChapterId());
				nameValuePairs.put(i + "[trackingData][sloId]", trackingData.getSloId());
				nameValuePairs.put(i + "[trackingData][testId]", trackingData.getTestId());
				nameValuePairs.put(i + "[trackingData][screenName]", trackingData.getScreenName());
				nameValuePairs.put(i + "[referer]", trackingData.getReferer());
				nameValuePairs.put(i + "[trackingData][courseId]", trackingData.getCourseId());

				// Time spent is read again for each entry and sent under an unprefixed key, as is
				// the otype key from CommonConstant.
				long timeSpent = QuavodorApplication.getInstance().getPageViewTimeSpent();
				nameValuePairs.put(CommonConstant.APP_TRACKING_REFERER_TIME_SPENT_KEY, "" + timeSpent);

				nameValuePairs.put(CommonConstant.APP_TRACKING_OTYPE_KEY, "PAGEVIEW");
				postData(API_SEND_SCREEN_TRACKING, null, nameValuePairs, RequestTagConstant.SEND_SCREEN_VIEW);
			}
		}
	}

	/**
	 * Coordinates are sent as given, without checks. The listener hears about the result only when
	 * tag equals RequestTagConstant.REQUEST_TAG_LOCATION.
	 */
	public void sendLocationUpdates(String tag, String lat, String lng, int userId) {
		initWebService(this, this);
		Map<String, String> nameValuePairs = new HashMap<String, String>();

		nameValuePairs.put("source", "lat-long-gps");
		nameValuePairs.put("latitude", lat);
		nameValuePairs.put("longitude", lng);

		String apiUrl = LOCATION_SEND + userId + "/location";
		postData(apiUrl, null, nameValuePairs, tag);
	}

	@Override
	public void onAPIResponse(AppData appData, String tagType) {
		// For the location tag, the payload is unboxed from the Boolean set by parseApiResponse.
		// An unsuccessful result calls neither listener method.
		if (appData != null) {
			if (appData.isSucceeded()) {
				switch (tagType) {
				case RequestTagConstant.REQUEST_TAG_LOCATION:
					if ((Boolean) appData.getData()) {
						if (onLocationPostListener != null) {
							onLocationPostListener.onLocationPostSuccess();
						}

					} else {
						if (onLocationPostListener != null) {
							onLocationPostListener.onLocationPostFailed();
						}

					}
					break;
				default:
					break;
				}

			}

		}
	}
	
	@Override
	public void onInternalServerError(String error, String tagType) {		
		// A server error or parse failure on the location request reports failure; other tags are
		// ignored.
		switch (tagType) {
		case RequestTagConstant.REQUEST_TAG_LOCATION:
			if (onLocationPostListener != null) {
				onLocationPostListener.onLocationPostFailed();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAPIParsingException(JSONException e, String tagType) {
		switch (tagType) {
		case RequestTagConstant.REQUEST_TAG_LOCATION:
			if (onLocationPostListener != null) {
				onLocationPostListener.onLocationPostFailed();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public AppData parseApiResponse(String apiResponse, String tagType) throws JSONException {
		AppData appData = null;
		// Only the location tag is parsed; other tags return null, which onAPIResponse ignores.
		switch (tagType) {
		case RequestTagConstant.REQUEST_TAG_LOCATION:

			JSONObject responseJsonObject = new JSONObject(apiResponse);
			appData = new AppData();

			// The status must equal "success" ignoring case, so "SUCCESS" gives true. A missing
			// status gives an empty string and so false.
			if (responseJsonObject.optString("status").equalsIgnoreCase("success")) {
				appData.setData(true);
			} else {
				appData.setData(false);
			}
			break;
		default:
			break;

		}
		return appData;
	}

	public void setOnLocationPostListener(OnLocationPostListener onLocationPostListener) {
		this.onLocationPostListener = onLocationPostListener;
	}
}
