/*
 * Parses OTP send and verify responses into AppData, choosing the parser by request tag and
 * returning null for any other tag. A successful send puts the OTP string in the data payload. A
 * successful verify puts a Boolean there that is true unless UserIdentity.verified is missing,
 * empty or "0". Failures become error fields, with code 0 wherever the server's code is not
 * copied.
 */
package com.quavodor.ncert.modules.solutions.model.parser;

import android.text.TextUtils;

import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.parser.ApiParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPParser implements ApiParser {


    @Override
    public AppData parseApiResponse(String apiResponse, String requestTag) throws JSONException {
        AppData data=null;
        // A switch on a String throws NullPointerException when requestTag is null.
        switch (requestTag){
            case "SEND_OTP_SMS_FOR_AUTH":
                data=parseSendOtpResponse(apiResponse);
                break;
            case "VERIFY_OTP":
                data=parseVerifyOtpResponse(apiResponse);
                break;
        }
      return  data;
    }

    private AppData parseVerifyOtpResponse(String apiResponse) throws JSONException {
        AppData appData=new AppData();
        JSONObject apiResponseJsonObject=new JSONObject(apiResponse);
        // Here "status" is required and getInt throws if it is absent, unlike NcertSoutionParser,
        // where a missing status counts as success.
        if(apiResponseJsonObject.getInt("status")==1){
            JSONObject dataJsonObject=apiResponseJsonObject.getJSONObject("data");
            if(dataJsonObject.has("UserIdentity")){
                // The null default turns a missing key into null. For example, "1" or "yes" gives
                // true, while "0", "" or no key gives false.
                String verified=dataJsonObject.getJSONObject("UserIdentity").optString("verified",null);
                if(verified==null || TextUtils.isEmpty(verified) || verified.equals("0")){
                    appData.setData(false);
                }else {
                    appData.setData(true);
                }
            }else {
                // A successful status whose data lacks UserIdentity is reported as a generic error
                // with code 0.
                appData.setErrorCode(0);
                appData.setErrorMessage("Something went wrong");
            }
        }else{
            JSONObject errorJsonObject=apiResponseJsonObject.getJSONObject("error");
            appData.setErrorCode(errorJsonObject.getInt("code"));
            appData.setErrorMessage(errorJsonObject.getString("message"));
        }
        return  appData;
    }

    private AppData parseSendOtpResponse(String apiResponse) throws JSONException {
        AppData appData=new AppData();
        JSONObject resJsonObject=new JSONObject(apiResponse);
        // On success without a "data" object, the AppData is returned with neither data nor error
        // set.
        if(resJsonObject.getInt("status")==1){
            JSONObject dataJsonObject=resJsonObject.optJSONObject("data");
           if(dataJsonObject!=null){
               appData.setData(dataJsonObject.getString("otp"));
           }
        }else{
            // The error is read with getString and then parsed again as a JSONObject, so its
            // string form must be valid JSON.
            JSONObject jsonErrorObject=new JSONObject(resJsonObject.getString("error"));
            // Only code "140013" passes the server's message through; any other code gets the
            // generic message. Both cases set error code 0.
            if(jsonErrorObject.getString("code").equals("140013")){
                appData.setErrorCode(0);
                appData.setErrorMessage(jsonErrorObject.getString("message"));
            }else {
                appData.setErrorCode(0);
                appData.setErrorMessage("Something went wrong");
            }
        }

        return  appData;
    }
}
