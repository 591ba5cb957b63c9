/*
 * Static helpers with no fields of their own, covering request headers, app version, device,
 * screen and network checks, keyboard and colour handling, and reading bundled assets. It also
 * holds the steps for building tracking data, extracting an SMS verification code, loading a saved
 * OTP and reading country dial codes. Several helpers reach the app-wide QuavodorApplication
 * instance for a context or for the current user's data. Most failures are swallowed and come back
 * as null, zero, empty strings or partial lists rather than thrown.
 */
package com.quavodor.ncert.application.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.data.TrackingData;
import com.quavodor.ncert.modules.constants.IntentConstant;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.solutions.model.manager.OTPManager;
import com.quavodor.ncert.modules.user.model.data.ISDCountryCode;
import com.quavodor.ncert.modules.user.model.manager.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Identifies the app by package name and version; if the package lookup fails, appVersion is
	 * null and appVersionCode is "0".
	 */
	public static Map<String, String> getApiRequestHeader(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("appId", context.getPackageName());
		headers.put("appVersion", getAppVersionName(context));
		headers.put("appVersionCode", getAppVersionCode(context) + "");
		return headers;
	}

	public static String getAppVersionName(Context context) {
		String appVersion = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return appVersion;
	}

	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return versionCode;
	}

	/**
	 * Concatenating an empty string turns a null ANDROID_ID into the text "null", so the result is
	 * never a null reference.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID)+"";
	}

	public static boolean isTablet(Context context) {
		// Large and extra-large screens both count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	
	public static String readFileFromAssetFolder(Context cont, String fileName) {
		String content = null;
		InputStream iS = null;
		ByteArrayOutputStream oS = new ByteArrayOutputStream();
		try {
			iS = cont.getResources().getAssets().open(fileName);
			// Reads the asset in a single read sized by what available() reports.
			byte[] buffer = new byte[iS.available()];
			iS.read(buffer);
			oS.write(buffer);
		} catch (IOException e) {
			

		} finally {
			try {
				oS.close();
				// If opening the asset failed, iS is still null, so this close throws inside the
				// inner try and the method returns null. Closing a ByteArrayOutputStream has no
				// effect, so toString still returns the bytes, decoded with the platform default
				// charset.
				iS.close();
				content = oS.toString();

			} catch (Exception e) {
				
			}
		}
		return content;
	}

	public static void hideKeyboardOnLoadingScreen(Activity act) {
		act.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static void hideKeyboardOnLeavingScreen(Activity act, EditText myEditText) {
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The EditText supplies the window token that the input method manager needs to hide the
		// keyboard.
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
	}
	
	/**
	 * Copies in 1024-byte chunks until end of stream. A read or write error is thrown to the
	 * caller, and neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        byte[] bytes=new byte[buffer_size];
        for(;;)
        {
          int count=is.read(bytes, 0, buffer_size);
          if(count==-1)
              break;
          os.write(bytes, 0, count);
        }
    }
	
	/**
	 * Shows keyboard helper method
	 * 
	 * @param act
	 */
	public static void showKeyboard(Activity act) {
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput toggles, so calling this while the keyboard is already shown hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Scales each RGB channel by fraction and keeps alpha; e.g. red 200, green 100, blue 50 at 0.5
	 * become 100, 50, 25. Fractions below 1 darken the colour, and negative results are clamped to
	 * 0.
	 */
	public static int getDarkerColor(int orgColor, float fraction) {
		int alpha = Color.alpha(orgColor);
		int red = Color.red(orgColor);
		int green = Color.green(orgColor);
		int blue = Color.blue(orgColor);

		return Color.argb(alpha, Math.max((int) (red * fraction), 0),
				Math.max((int) (green * fraction), 0),
				Math.max((int) (blue * fraction), 0));
	}

	public static boolean isInternetConnected(Context context) {
		boolean status = false;
		// A null context falls back to the application context. Wi-Fi is checked first, then
		// mobile, then whatever network is active, and true is returned on the first that reports
		// connected.
		ConnectivityManager cm = (ConnectivityManager) (context == null ? QuavodorApplication
				.getInstance().getApplicationContext() : context)
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (null != ni && ni.isConnected()) {
			status = true;
		} else {
			ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (null != ni && ni.isConnected()) {

				status = true;
			} else {

				ni = cm.getActiveNetworkInfo();
				if (null != ni && ni.isConnected()) {

					status = true;
				}
			}
		}
		return status;
	}

	public static int dpToPx(int dp) {
		// Uses the application context, so static code can call this without a context of its own.
		Context context = QuavodorApplication.getInstance()
				.getApplicationContext();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Scales by the logical density, so 100dp at density 2.0 (320 dpi) gives 200px.
		return Math.round(dp * displayMetrics.density);
	}

	/**
	 * Returns an empty TrackingData unless a saved logged-in user exists (not -1) and UserManager
	 * reports 1. In that case the user id, the curriculum id (taken from the board id) and the
	 * grade id are filled as strings, each only when its source object is non-null.
	 */
	public static TrackingData getTrackingDataInstance() {
		TrackingData trackingData = new TrackingData();

		if (SharedPrefUtils.getLoggedInUser() != -1) {
			if ((new UserManager()).isLoggedIn() == 1) {
				// user is logged in
				if (QuavodorApplication.getInstance().getUserProfileData() != null) {
					trackingData.setUserId(QuavodorApplication.getInstance()
							.getUserProfileData().getQuavodorUserID()
							+ "");
				}
				if (QuavodorApplication.getInstance().getAccountData() != null) {
					trackingData.setCurriculumId(QuavodorApplication
							.getInstance().getAccountData().getBoardId()
							+ "");
					trackingData.setGradeId(QuavodorApplication
							.getInstance().getAccountData().getGradeId()
							+ "");
				}
			}
		}

		return trackingData;
	}

	/**
	 * Scans every PDU in an SMS broadcast and returns the code from the first message whose sender
	 * has the configured verification number after its first hyphen. A missing pdus extra, a
	 * sender with no hyphen or any other exception ends the scan with null.
	 */
	public static String parseSMS(Intent intent){
		Bundle bundle = intent.getExtras();
		String code = null;
		if (bundle != null) {
			try{
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				for (int i = 0; i < pdusObj.length; i++) {
					SmsMessage currentMessage = SmsMessage
							.createFromPdu((byte[]) pdusObj[i]);
					String senderNum = currentMessage
							.getDisplayOriginatingAddress();
					Log.e("display number", senderNum);
					if (currentMessage.getOriginatingAddress() != null) {
						Log.e("sender number",
								currentMessage.getOriginatingAddress());
					}
					String message = currentMessage.getDisplayMessageBody();
					// For a sender such as "AB-XYZ", only "XYZ" is compared, ignoring case.
					if ((((senderNum.split("-")))[1])
							.equalsIgnoreCase(IntentConstant.SMS_VERIFICATION_SENDER_NUMBER)) {
						code = findCodeInSMS(message);
						if(code != null)
							return code;
					}
				}
			}catch(Exception e){
				Log.e("SmsReceiver", "Exception smsReceiver" + e);
				code = null;
			}
		}
		return code;
	}
	
	/**
	 * Reads from index 40 up to the next space; the appended "  ." guarantees a space after the
	 * text. E.g. if index 40 starts "4821 is", the result is "4821". A message of 38 characters or
	 * fewer throws and returns null, and a space at index 40 gives an empty string.
	 */
	public static String findCodeInSMS(String msg){
		msg = msg + "  .";
		StringBuilder code = new StringBuilder();
		int i = 40;
		try{
			// the code starts at a fixed offset and runs up to the next space
			while (msg.charAt(i) != ' '){
				code.append(msg.charAt(i));
				i++;
			}
		return code.toString().trim();
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Returns the OTP deserialized from OTPManager's file, or null when the deserializer returns
	 * null or reading fails with IOException.
	 */
	public static String getSavedOTP(Context context) {
		OTPManager otpManager = new OTPManager();
		String otp;
        try {
        	AppData appData = otpManager.getDeSerializedBeanObject(context, OTPManager.OTP_FILE_NAME);
            if(null != appData){
            	otp = (String) appData.getData(); //NOTE: Use to set OTP from a saved file
            }
            else{
            	otp = null;
            }	
        } catch (IOException e) {
            e.printStackTrace();
        	otp = null;
        }
       
     return otp;
	}
	
	/**
	 * Builds one ISDCountryCode for each entry of the bundled IsdCodeJsonArray.txt, from its name,
	 * dial_code and code fields. A parse error stops the loop and returns the entries read so far,
	 * possibly none.
	 */
	public static List<ISDCountryCode> getCountryCodeList(Activity act) {
		
		List<ISDCountryCode> countryCodeList = new ArrayList<ISDCountryCode>();
		String countryCodeJsonArray = readJSONFileFromAssetFolder(act, "IsdCodeJsonArray.txt");
		
		try {
			JSONArray jsonArray = new JSONArray(countryCodeJsonArray);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				
				ISDCountryCode isdCountryCode = new ISDCountryCode();
				JSONObject countryJObject = jsonArray.getJSONObject(i);
					
				isdCountryCode.setCountryName(countryJObject.getString("name"));
				isdCountryCode.setCountryDialCode(countryJObject.getString("dial_code"));
				isdCountryCode.setCountryCode(countryJObject.getString("code"));

				countryCodeList.add(isdCountryCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return countryCodeList;
	}
	
	/**
	 * Checks every entry, so when several entries share a dial code the last one's name wins;
	 * returns an empty string when none matches or parsing fails.
	 */
	public static String getCountryNameFromCode(Activity act, String dialCode) {
		
		String countryName = "";
		String countryCodeJsonArray = readJSONFileFromAssetFolder(act, "IsdCodeJsonArray.txt");
		
		try {
			JSONArray jsonArray = new JSONArray(countryCodeJsonArray);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject countryJObject = jsonArray.getJSONObject(i);	
				
				if (countryJObject.getString("dial_code").equals(dialCode)) {
					countryName = countryJObject.getString("name");
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return countryName;
	}
	
	/**
	 * Reads the asset the same way as readFileFromAssetFolder, but takes an Activity; returns null
	 * if the asset cannot be opened.
	 */
	public static String readJSONFileFromAssetFolder(Activity actContext,
			String fileName) {
		String jsonString = null;
		InputStream iS = null;
		ByteArrayOutputStream oS = new ByteArrayOutputStream();
		try {
			iS = actContext.getResources().getAssets().open(fileName);
			byte[] buffer = new byte[iS.available()];
			iS.read(buffer);
			oS.write(buffer);
		} catch (IOException e) {
			
		} finally {
			try {
				oS.close();
				iS.close();
				jsonString = oS.toString();

			} catch (Exception e) {
				
			}
		}
		return jsonString;
	}


}
