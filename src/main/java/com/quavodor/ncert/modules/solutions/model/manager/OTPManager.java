/*
 * Handles phone verification by one-time password. sendOtp asks the user API to send a code to a
 * mobile number, and verifyOtp posts that code back for a given user. Both send form parameters
 * through the inherited postData with the caller's tag and no headers.
 */
package com.quavodor.ncert.modules.solutions.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.manager.Manager;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.Utils;

import java.util.HashMap;
import java.util.Map;

public class OTPManager extends Manager {
    
    public final static String OTP_FILE_NAME = "OtpFile";
    
    public OTPManager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }
    
    public OTPManager(){
        super();
    }
    
    public OTPManager(Dao dao) {
        super(dao);
    }

    /**
     * Only the mobile number is posted, with the send_otp operation fixed in the query.
     */
    public void sendOtp(String reqTag, String mobileNo) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("mobile", mobileNo);
        postData("https://www.edu-portal.example/userapi/verify/phone?op_code=send_otp", null, param, reqTag);
    }

    
    /**
     * The code is sent with the mobile number and this device's id from Utils.getDeviceId. userId
     * goes into the path, and mode=3 and version=2 are fixed in the query.
     */
    public void verifyOtp(String reqTag, String userId, String otp, String mobileNo, Context context) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("mobile", mobileNo);
        params.put("otp", otp);             
        params.put("device_id", Utils.getDeviceId(context));
        String url = "https://www.edu-portal.example/userapi/users/" + userId + "/verify/phone" +"?mode=3&version=2" ;
        postData(url, null, params, reqTag);
    
    }
}
