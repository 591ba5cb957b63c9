/*
 * Reports a user's GPS position to the user API as a POST made through the inherited postData.
 */
package com.quavodor.ncert.modules.solutions.model.manager;

import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.manager.Manager;
import com.quavodor.ncert.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.Map;

public class LocationUpdateManager extends Manager {

    public LocationUpdateManager(ApiParser apiParser,
            OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }

    public LocationUpdateManager() {
        super();
    }

    /**
     * Latitude and longitude are forwarded as the given strings, with the source fixed to
     * lat-long-gps. The user id goes into the path, and no headers are sent.
     */
    public void sendLocationUpdates(String requestTag, String lat, String lon,
            int userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", "lat-long-gps");
        params.put("latitude", lat);
        params.put("longitude", lon);
        postData("https://www.edu-portal.example/userapi/users/"+userId+"/location", null,
                params, requestTag);

    }
}
