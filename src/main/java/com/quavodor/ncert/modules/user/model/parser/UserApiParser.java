/*
 * Turns the JSON text of a user-module server reply into an AppData result, chosen by the request
 * tag the caller passes in. parseApiResponse is the only public entry point. It compares the tag
 * against constants and literal strings, hands the text to exactly one private parser, and returns
 * null for an unmatched tag. Each parser builds a fresh result object and fills it from the
 * reply's "status", "data", "error" or "profile" fields, recording failures as an error code and
 * message on that object. The Facebook parsers catch every exception and return a shared fallback
 * error, the registration parser catches and only prints the trace, and the rest let JSONException
 * reach the caller.
 */
package com.quavodor.ncert.modules.user.model.parser;

import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.user.constant.UserConstant;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.AppVersionStatusData;
import com.quavodor.ncert.modules.user.model.data.CountryData;
import com.quavodor.ncert.modules.user.model.data.FB_Connect;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApiParser implements ApiParser {
	
	private static final String TAG = "UserApiParser";

    @Override
    public AppData parseApiResponse(String apiResponse, String requestTag) throws JSONException {
    	MLog.d(TAG, "Request tag::::::::::::" + requestTag);
    	// the raw response may carry access tokens, so only its length is logged
    	MLog.d(TAG, "apiResponse length::::::::::::" + (apiResponse == null ? 0 : apiResponse.length()));
    	// Stays null when no branch matches, so callers must be ready for a null result as well as
    	// for a result carrying an error code.
    	AppData data = null;
    	if (RequestTagConstant.REGISTRATION.equals(requestTag)) {
    		data = handleRegistrationResponse(apiResponse);
    		
    	} else if ("REWARDS_AND_BADGES".equals(requestTag)
    			 ) {
    		MLog.d(TAG, "RegistrationActivity");
    		data = handleRegistrationProfileandBadgesResponse(apiResponse);
    	} else if(RequestTagConstant.FB_CONNECT.equals(requestTag)){
    		data=handleFbConnectresponse(apiResponse);
    	}else if(RequestTagConstant.FB_REGISTER.equals(requestTag)){
    		data = parseFbRegisterData(apiResponse);
    	}else if (RequestTagConstant.FB_ACCOUNT_LINK.equals(requestTag)) {
    		data=handleMntoFbconnect(apiResponse);
    	} else if(RequestTagConstant.ME_REQUEST_TAG.equals(requestTag)){
    		data=handleRegistrationResponse(apiResponse);
    	} else if(RequestTagConstant.FORGOT_PASSWORD.equals(requestTag)){
    		data = handleForgotPasswordResponse(apiResponse);
    	}else if("GET_CURRENT_COUNTRY_DETAIL".equals(requestTag)){
    		data = parseCurrentCountryResponse(apiResponse);
    	}else if("VALIDATE_PINCODE".equals(requestTag)){
    		data = parsePinCodeValidation(apiResponse);
    	}else  if ("TAG_APP_VERSION_UPDATE".equals(requestTag)) {
    		data = parseVersionUpdateResponse(apiResponse);
    	}
    	
    	return data;
    }

    
	/**
	 * A numeric status of 1 makes the boolean data.is_valid the payload through setData. Any other
	 * status gives error code 2 with a fixed message. Missing or mistyped keys throw JSONException
	 * out of this method.
	 */
	private AppData parsePinCodeValidation(String apiResponse) throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObject;
		jsonObject = new JSONObject(apiResponse);
		if(jsonObject.getInt("status") ==(1)){
			boolean isValid = jsonObject.getJSONObject("data").getBoolean("is_valid");
			appData.setData(isValid);
		}else {
			appData.setErrorCode(2);
			appData.setErrorMessage("Something went wrong");
		}
		return appData;
	}


	private AppData parseCurrentCountryResponse(String apiResponse) throws JSONException {
		CountryData countryData ;
		countryData = new CountryData();
		JSONObject jsonObject;
		jsonObject = new JSONObject(apiResponse);
		// All six fields are read with getString, so each is required; if one is absent the
		// JSONException propagates and no partial CountryData is returned.
		if(jsonObject.getInt("status") ==(1)){
			JSONObject dataObject = jsonObject.getJSONObject("data");
			countryData.setIpAddress(dataObject.getString("ip"));
			countryData.setCountryId(dataObject.getString("country_id"));
			countryData.setCountryName(dataObject.getString("country_name"));
			countryData.setCountryCode(dataObject.getString("country_code"));
			countryData.setIsActive(dataObject.getString("is_active"));
			countryData.setGeoIpId(dataObject.getString("geoip_id"));
		}else {//if error
			// On a non-1 status the reply must carry an error object with message and code, or
			// getJSONObject and getInt throw.
			JSONObject errorObject = jsonObject.getJSONObject("error");
			countryData.setErrorMessage(errorObject.getString("message"));
			countryData.setErrorCode(errorObject.getInt("code"));
		}
		return countryData;
	}

    /**
     * Fills FB_Connect either with a state, message, user ids and Facebook profile fields, or with
     * an error code and message; it never throws, because every failure becomes error 100001.
     */
    private FB_Connect handleFbConnectresponse(String apiResponse){

        FB_Connect fb_connect=new FB_Connect();
        try{
            JSONObject jsonObject = new JSONObject(apiResponse);
            // An error key wins over any status, so a reply with both an error and status 1 is
            // reported as the server's error.
            if (jsonObject.has(UserConstant.ERROR)) {
                JSONObject errorJSON = jsonObject.getJSONObject(UserConstant.ERROR);
                fb_connect.setErrorCode(errorJSON.getInt(UserConstant.CODE));
                fb_connect.setErrorMessage(errorJSON.getString(UserConstant.MESSAGE));
            }
            else if (jsonObject.optInt("status")==1) {
                // dataJson is null if data is absent or not an object; the NullPointerException on
                // the next line is caught at the end and becomes the fallback error.
                JSONObject dataJson =jsonObject.optJSONObject("data");
                String statestring=dataJson.optString("state");
                if (dataJson.has("state") && statestring!=null && !statestring.equalsIgnoreCase(null)&& !statestring.isEmpty()) {
                    // Only these three states are accepted, compared ignoring case; any other
                    // non-empty state, for example "unknown", gives error 100001 with the server's
                    // data.message.
                    if (!statestring.equalsIgnoreCase("already_linked")&& !statestring.equalsIgnoreCase("fb_email_not_registered")&& !statestring.equalsIgnoreCase("fb_email_registered")) {
                        fb_connect.setErrorCode(100001);
                        fb_connect.setErrorMessage(dataJson.optString("message"));

                    }
                    else{
                        fb_connect.setState(statestring);
                        fb_connect.setMessage(dataJson.optString("message"));
                        // An mn_user id of 0, which is also what optInt returns when id is
                        // missing, counts as failure. State and message were already set, so the
                        // result then carries both a state and an error.
                        if(dataJson.has("mn_user")){
                            int mnId=dataJson.optJSONObject("mn_user").optInt("id");
                            if(mnId!=0){
                                fb_connect.setMnUserId(mnId);
                            }else{
                                fb_connect.setErrorCode(100001);
                                fb_connect.setErrorMessage("Sorry! Something went wrong. Please try again later.");
                            }
                        }
                        // fb_user fields use optString, so absent ones become empty strings
                        // instead of errors.
                        if (dataJson.has("fb_user")) {
                            JSONObject fbUserData=dataJson.optJSONObject("fb_user");
                            fb_connect.setFbId(fbUserData.optString("id"));
                            fb_connect.setName(fbUserData.optString("name"));
                            fb_connect.setFbEmail(fbUserData.optString("email"));
                        }
                    }
                }
                else{
                    fb_connect.setErrorCode(100001);
                    fb_connect.setErrorMessage("Sorry! Something went wrong. Please try again later.");
                }
            }else if(jsonObject.has("data")){
                JSONObject dataJson =jsonObject.optJSONObject("data");
                fb_connect.setErrorCode(100001);
                fb_connect.setErrorMessage(dataJson.optString("message"));
            }else{
                fb_connect.setErrorCode(100001);
                fb_connect.setErrorMessage("Sorry! Something went wrong. Please try again later.");
            }
        }catch(Exception e){
            fb_connect.setErrorCode(100001);
            fb_connect.setErrorMessage("Sorry! Something went wrong. Please try again later.");
        }
        return fb_connect;

    }

    /**
     * On success boardId is always 1, the grade comes from the GRADEID key or else "grade_id", the
     * user id from "uid" or else the MN_USERID key, and email only if present.
     */
    private AccountData handleRegistrationResponse(String apiResponse){
    	
    	AccountData register = new AccountData();

    	try{
    	JSONObject jsonObject = new JSONObject(apiResponse);
        if (jsonObject.has(UserConstant.ERROR)) {
            JSONObject errorJSON = jsonObject.getJSONObject(UserConstant.ERROR);
            register.setErrorCode(errorJSON.getInt(UserConstant.CODE));
            register.setErrorMessage(errorJSON.getString(UserConstant.MESSAGE));
        } else {
        	
        	
            register.setBoardId(1);
            if(jsonObject.has(UserConstant.GRADEID)){
            	register.setGradeId(jsonObject.getInt(UserConstant.GRADEID));
            }else if(jsonObject.has("grade_id")){
            	register.setGradeId(jsonObject.getInt("grade_id"));
            }
            if(jsonObject.has("uid")){
            	register.setQuavodorUserID(jsonObject.getInt("uid"));
            }else{
            	// getInt throws when neither uid nor the MN_USERID key exists; the catch below
            	// then leaves board and grade set but no user id.
            	register.setQuavodorUserID(jsonObject.getInt(UserConstant.MN_USERID));
            }
            if (jsonObject.has("email"))
        		register.setEmail(jsonObject.getString("email")); 

        }
    	} catch (Exception e) {
    		e.printStackTrace();
    		
    	}

        return register;
    }
    
    /**
     * Reads the profile object plus an optional top-level school object into UserProfileData. uid,
     * email, mobile, isd and picture use get*, so a missing one throws JSONException to the
     * caller; the remaining fields use opt* defaults.
     */
    private UserProfileData handleRegistrationProfileandBadgesResponse(String apiResponse) throws JSONException{
    	
    	JSONObject jsonObject = new JSONObject(apiResponse);
    	UserProfileData registerprofileData = new UserProfileData();
        if (jsonObject.has(UserConstant.ERROR)) {
        	JSONObject errorJSON = jsonObject.getJSONObject(UserConstant.ERROR);
        	registerprofileData.setErrorCode(errorJSON.getInt(UserConstant.CODE));
        	registerprofileData.setErrorMessage(errorJSON.getString(UserConstant.MESSAGE));
        } else {
        	
        	JSONObject profileJsonObject =jsonObject.getJSONObject("profile");
        	registerprofileData.setQuavodorUserID(profileJsonObject.getInt("uid"));
        	
        	registerprofileData.setEmail(profileJsonObject.getString("email"));
        	
        	registerprofileData.setMobileNumber(profileJsonObject.getString("mobile"));
        	
        	registerprofileData.setIsd(profileJsonObject.getString("isd"));
        	
        	registerprofileData.setUserPfofileImageWeblink(profileJsonObject.getString("picture"));
        	
        	registerprofileData.setUserName(profileJsonObject.optString("username"));
        	
        	registerprofileData.setUserFirstName(profileJsonObject.optString("first_name"));
        	
        	registerprofileData.setUserLastName(profileJsonObject.optString("last_name"));
        	
        	registerprofileData.setFullName(profileJsonObject.optString("name"));
        	
        	registerprofileData.setAlternate_email(profileJsonObject.optString("alternate_email"));
        	
        	registerprofileData.setMobileTen(profileJsonObject.optString("mobile10"));
        	
        	registerprofileData.setIs_mobile_verified(profileJsonObject.optInt("is_mobile_verified"));
        	
        	// school sits beside profile at the top level, not inside it, and all its fields are
        	// optional strings.
        	if (jsonObject.has("school")){

        		JSONObject schoolJsonObject =jsonObject.optJSONObject("school");
        		registerprofileData.setSchoolId(schoolJsonObject.optString("id"));
        		registerprofileData.setSchoolName(schoolJsonObject.optString("name"));
        		registerprofileData.setSchoolAddress(schoolJsonObject.optString("address"));
        		registerprofileData.setCityId(schoolJsonObject.optString("city_id"));
        		registerprofileData.setCityName(schoolJsonObject.optString("city_name"));
        		registerprofileData.setStateId(schoolJsonObject.optString("state_id"));
        		registerprofileData.setStateName(schoolJsonObject.optString("state_name"));
        		registerprofileData.setCountryId(schoolJsonObject.optString("country_id"));
            	registerprofileData.setCountryName(schoolJsonObject.optString("country_name"));
        		
        	}
        	
        	// Side effect beyond parsing: passes the profile's curriculum and grade names, or
        	// empty strings when absent, to a new UserManager. This runs only after all required
        	// profile fields have parsed.
        	UserManager manager=new UserManager();
        	manager.updateAccountData(profileJsonObject.optString("curriculum_name"), profileJsonObject.optString("grade_name"));
        }
        return registerprofileData;
    }

    private AccountData parseFbRegisterData(String apiresponse){
        AccountData data=new AccountData();
        try{
            JSONObject jsonObject = new JSONObject(apiresponse);
            if(jsonObject.has(UserConstant.ERROR)){
                JSONObject errorJSON = jsonObject.getJSONObject(UserConstant.ERROR);
                data.setErrorCode(errorJSON.getInt(UserConstant.CODE));
                data.setErrorMessage(errorJSON.getString(UserConstant.MESSAGE));
            }else{

                // Only status 1 fills the account; status 0 sets a message without an error code,
                // and any other status leaves data untouched.
                int status=jsonObject.optInt("status");
                if(status==1){
                    // If data is missing, dataJson is null and the next calls throw; the catch
                    // turns that into the fallback error.
                    JSONObject dataJson =jsonObject.optJSONObject("data");

                    data.setBoardId(1);
                    data.setGradeId(dataJson.optInt("grade"));
                    data.setQuavodorUserID(dataJson.optInt("userId"));

                }else if(status==0){
                    data.setErrorMessage("Your account is already connected to facebook account");
                }
            }

        }catch(Exception e){
            data.setErrorCode(100001);
            data.setErrorMessage("Sorry! Something went wrong. Please try again later.");
        }

        return data;

    }
    private FB_Connect handleMntoFbconnect(String apiResponse){
        FB_Connect fbdata=new FB_Connect();
        try{
            JSONObject jsonObject = new JSONObject(apiResponse);
            // Status is checked before the error key here, so a reply with status 1 and an error
            // object still reads as connected. Success sets only the state and no ids.
            if(jsonObject.optInt("status")==1){
                fbdata.setState("connected");
            }
            else if (jsonObject.has(UserConstant.ERROR)) {
                JSONObject errorJSON = jsonObject.getJSONObject(UserConstant.ERROR);
                fbdata.setErrorCode(errorJSON.getInt(UserConstant.CODE));
                fbdata.setErrorMessage(errorJSON.getString(UserConstant.MESSAGE));

            }
            else if(jsonObject.has("data")){
                JSONObject dataJson =jsonObject.optJSONObject("data");
                fbdata.setErrorCode(100001);
                fbdata.setErrorMessage(dataJson.optString("message"));
            }else{
                fbdata.setErrorCode(100001);
                fbdata.setErrorMessage("Sorry! Something went wrong. Please try again later.");

            }

        }catch(Exception e){
            fbdata.setErrorCode(100001);
            fbdata.setErrorMessage("Sorry! Something went wrong. Please try again later.");
        }

        return fbdata;

    }
    
    /**
     * Here status is a string, "failed" or "success", not the numeric 1 used elsewhere. A numeric
     * 1 reads as "1" and a missing status as an empty string, so either matches neither branch and
     * returns an AppData with nothing set.
     */
    private AppData handleForgotPasswordResponse(String apiResponse) throws JSONException{
    	AppData data=new AppData();
    	JSONObject updateProfileResponseJSONObject = new JSONObject(apiResponse);
    	String status = updateProfileResponseJSONObject.optString("status");
    	if(status.equals("failed")){
    		// A failed reply must contain an error object or getJSONObject throws; inside it,
    		// message and code are optional.
    		JSONObject jsonErrorObject = updateProfileResponseJSONObject.getJSONObject("error");
    		data.setErrorMessage(jsonErrorObject.optString("message"));
    		data.setErrorCode(jsonErrorObject.optInt("code"));
    	}else if(status.equals("success")) {
    		// On success the payload is the top-level message string, not anything under data.
    		data.setData(updateProfileResponseJSONObject.optString("message"));
		}
    	return data;
    }
    
    
    
    
    private AppData parseVersionUpdateResponse(String apiResponse) throws JSONException{
    	
    	AppVersionStatusData appData = new AppVersionStatusData();
    	
    	JSONObject jsonObject = new JSONObject(apiResponse);
    	
    	// Success needs both a numeric status of 1 and a data key; getInt throws if status is
    	// missing. The version fields are all optional strings, stored exactly as sent, with no
    	// date parsing.
    	if(jsonObject.getInt("status") == (1) && jsonObject.has("data")){
    		
    		JSONObject jsonObjectData = jsonObject.getJSONObject("data");
    		
    		String id = jsonObjectData.optString("id");
    		appData.setId(id);
    		
    		String status = jsonObjectData.optString("status");
    		appData.setStatus(status);
    		
    		String message = jsonObjectData.optString("message");
    		appData.setMessage(message);
    		
    		String text = jsonObjectData.optString("text");
    		appData.setText(text);
    		
    		String url = jsonObjectData.optString("url");
    		appData.setUrl(url);
    		
    		String start_date = jsonObjectData.optString("start_date");
    		appData.setStart_date(start_date);
    		
    		String end_date = jsonObjectData.optString("end_date");
    		appData.setEnd_date(end_date); 
    		
    		// Each images element is taken by index with optString and appended in array order, so
    		// the list keeps the server's ordering; without the key no payload is set.
    		if(jsonObjectData.has("images")){
    			
    			ArrayList<String> imageList = new ArrayList<String>();
    			JSONArray jsonArray = jsonObjectData.getJSONArray("images");
    			for (int i = 0; i < jsonArray.length(); i++) {
					
    				String imageUrl = jsonArray.optString(i);
    				imageList.add(imageUrl);
				}
    			
    			appData.setData(imageList);
    		}
    	}else{
    		
    		// Failure uses error code 0 and reads message from the top level rather than from an
    		// error object.
    		appData.setErrorCode(0);
    		appData.setErrorMessage(jsonObject.optString("message"));
    	}
    	return appData;
    }

}
