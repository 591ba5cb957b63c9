/*
 * Stand-in for the Facebook SDK 3.x graph object, which can't be had here: a JSON object.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    Object getProperty(String propertyName);

    void setProperty(String propertyName, Object propertyValue);
}
