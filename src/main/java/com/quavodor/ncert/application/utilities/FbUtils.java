/*
 * Fetches the signed-in Facebook user's profile and profile picture URL through the Facebook SDK
 * and hands them to a callback the caller supplies. requsetPermission first checks the active
 * session for the email permission. If the permission is missing, it only asks for it; otherwise
 * it issues an async /me request. A returned user is stored, and fetchProfilePicture then requests
 * /me/picture, attaches the URL to the user as the imageurl property and calls the stored handler.
 * The user, the image URL and the handler are static fields shared by these callbacks, so a later
 * run overwrites what an earlier one stored.
 */
package com.quavodor.ncert.application.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FbUtils {
	private static final List<String> EMAIL_PERMISSIONS = Arrays.asList(
			"email"); 
	private static final String TAG = "FbUtils";
	private static GraphUser graphuser;
	private static String imageurl;
	private static QuavodorFbCallbackHandler handler;
	
	public static void requsetPermission(final Context context,
			QuavodorFbCallbackHandler actionHandler,Activity activity) {
		final Session session = Session.getActiveSession();
		MLog.e(TAG,"graph user sdsd");
		if (session != null) {
			// Without the email permission this only starts the permission request and returns, so
			// nothing reaches actionHandler until a later call finds the permission granted.
			if (!hasEmailPermission()) {
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, EMAIL_PERMISSIONS));

			} else {
				
				Request request = Request.newMeRequest(
						Session.getActiveSession(),
						new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (user != null) {
									graphuser = user;
									// Asks for a square picture 100dp on each side, converted to
									// pixels, e.g. 200px on a density 2.0 screen.
									fetchProfilePicture(Integer.toString(Utils.dpToPx(100)), Integer.toString(Utils.dpToPx(100)));
									handler = actionHandler;

								} else {

									// A null user shows the SDK's error message if there is one,
									// or else a generic toast; the handler is not called on this
									// path.
									FacebookRequestError error = response
											.getError();
									if (error != null) {
										Toast.makeText(context,
												error.getErrorMessage(),
												Toast.LENGTH_SHORT).show();
									} else {

										Toast.makeText(context,
												"Unable to connect to Facebook.",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
				request.executeAsync();
			}
		}

	}

	private static void fetchProfilePicture(String height, String width) {
		try{
			MLog.e(TAG, "height "+height);
			MLog.e(TAG, "width "+width);
		final Bundle params = new Bundle();
		// redirect=false makes the Graph API answer with JSON holding data.url instead of the
		// image itself, and the callback below reads that JSON.
		params.putBoolean("redirect", false);
		params.putString("height", height);
		params.putString("type", "normal");
		params.putString("width", width);

		Request request = 
				new Request(Session.getActiveSession(), "/me/picture", params,
						HttpMethod.GET, new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								try{
								GraphObject graphObject = response.getGraphObject();
								JSONObject json = graphObject.getInnerJSONObject();
								MLog.e(TAG, "responser "+json);
								JSONObject data = json.getJSONObject("data");
								
								imageurl = data.getString("url");
								graphuser.setProperty("imageurl", imageurl);
								handler.onUserPermisssionSuccess(graphuser);
								}catch(Exception e){
									// Any failure reading the response, such as a missing graph
									// object or url field, still reports success to the handler,
									// with imageurl set to an empty string.
									graphuser.setProperty("imageurl", "");
									handler.onUserPermisssionSuccess(graphuser);
								}

							}
						});
		request.executeAsync();
		}catch(Exception e){
			graphuser.setProperty("imageurl", "");
			handler.onUserPermisssionSuccess(graphuser);
		}
		

	}

	/**
	 * Returns the URL from the last successful picture fetch: null before any fetch succeeds, and
	 * a failed fetch leaves the previous value in place.
	 */
	public static String getFbProfileImageUrl() {
		
		return imageurl;
	}

	public interface QuavodorFbCallbackHandler {

		public void onUserPermisssionSuccess(GraphUser user);
	}
	
	/**
	 * True only when there is an active session whose granted permissions include email.
	 */
	private static boolean hasEmailPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains(EMAIL_PERMISSIONS.get(0));
	}

	public interface FacebookDashBoardCallBack{
		public void FacebookSuccess();
	}
}
