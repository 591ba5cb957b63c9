/*
 * Turns raw profile-related API responses into AppData results, with parseApiResponse choosing a
 * parser by the request tag. Each parser either fills data (school lists, maps of countries,
 * states or cities, a grade list, a new school id) or copies an error message and code from the
 * response. The key and value given to the two-argument constructor are read only when parsing
 * cities, so a parser for the get_cities tag must be built with them. Some parsers catch JSON
 * failures and return empty, partial or null data, while others let JSONException reach the
 * caller.
 */
package com.quavodor.ncert.modules.user.model.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.data.UserSchool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileParser implements ApiParser {
    private static final String TAG = ProfileParser.class.getSimpleName();
    /**
     * Set only by the two-argument constructor; with the no-argument constructor both stay null.
     */
    private String inputkey, inputvalue;

    public ProfileParser() {
    }

    public ProfileParser(String inputKey, String inputValue) {
        this.inputkey = inputKey;
        this.inputvalue = inputValue;
    }


    @Override
    public AppData parseApiResponse(String apiResponse, String requestTag) throws JSONException {

        AppData data = null;
        MLog.d("apiResponse", "apiResponse parseApiResponse\t"+apiResponse);
        // An unrecognised tag matches no case and returns null; a null tag throws
        // NullPointerException, as switching on a null String does.
        switch (requestTag) {




            case "UPDATE_PROFILE":
                data=parseProfileUpdateResponse(apiResponse);

                break;
            case "GRADE_LIST":
                data=parseGradesList(apiResponse);
                break;

            case "UPDATE_PROFILE_PASSWORD":
                data=parseChangepasswordResponse(apiResponse);
                break;
            case "get_countries":
                data=parseCountriesData(apiResponse);
                break;
            case "get_states":
                data =parseStatesData(apiResponse);
                break;
            case "get_cities":
                data =parseCitiesData(apiResponse);
                break;
            case "add_school_manually_tag":
                data=parseSchoolDataAddedManually(apiResponse);
                break;
            case "request_tag_school_list":
            case "request_tag_nearby_school_list":
                // Both school tags share one parser, which uses the tag itself to decide whether
                // to sort.
                data = parseSchoolList(requestTag, apiResponse);
                break;
        }
        return data;
    }

    private AppData parseSchoolList(String requestTag, String apiResponse) {
        AppData appData = new AppData();
        List<UserSchool> schoolList=new ArrayList<UserSchool>();

        // This list is null when parsing failed, and it is stored as null.
        schoolList = parseUserProfileSchoolData(requestTag, apiResponse);

        appData.setData(schoolList);
        return appData;
    }
    private List<UserSchool> parseUserProfileSchoolData(String requestTag,
                                                          String serverJsonResponse) {
        List<UserSchool> schoolList = new ArrayList<>();
        try {
            Gson gson = new Gson();

            JSONObject mainJsonObject = new JSONObject(serverJsonResponse);
            // getJSONArray throws when "schools" is missing, and the catch below turns that into a
            // null list.
            JSONArray jsonArray = mainJsonObject.getJSONArray("schools");

            UserSchool school = null;
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i< jsonArray.length(); i++) {
                    // optJSONObject gives null for elements that are not objects, so those are
                    // skipped instead of failing the whole list.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        school = gson.fromJson(jsonObject.toString(), UserSchool.class);
                        schoolList.add(school);
                    }
                }
            }

            // sorting nearby
            if (requestTag.equals("request_tag_nearby_school_list")) {
                // Only the nearby list is reordered, by the natural ordering UserSchool defines;
                // the plain list keeps server order.
                Collections.sort(schoolList);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure, including a Gson mapping error, discards schools already parsed and
            // returns null instead of a partial list.
            schoolList = null;
        }
        return schoolList;
    }

    private AppData parseCountriesData(String apiResponse) throws JSONException {
        TreeMap<String, String> returnCountryTreeMap = new TreeMap<>();
        AppData appData = new AppData();

        // The map is keyed by the response's top-level keys, so a TreeMap iterates them in key
        // order, e.g. keys "b" then "a" come out as "a", "b".
        returnCountryTreeMap = parseCountryJsonResponse(apiResponse);

        appData.setData(returnCountryTreeMap);
        return appData;
    }

    private AppData parseSchoolDataAddedManually(String apiResponse) throws JSONException {
        AppData appData=new AppData();
        JSONObject userObject = new JSONObject(apiResponse);
        // A top-level "error" object marks failure; otherwise the result is the new school id read
        // as a string, empty when absent.
        if(userObject.has("error")){
            JSONObject jsonErrorObject = userObject.getJSONObject("error");
            appData.setErrorMessage(jsonErrorObject.optString("message"));
            appData.setErrorCode(jsonErrorObject.optInt("code"));
        }else {
            String schoolId = userObject.optString("school_id");
            appData.setData(schoolId);
        }
        return appData;
    }




    private TreeMap<String, String> parseCountryJsonResponse(
            String serverJsonResponse) {

        TreeMap<String, String> map = new TreeMap<>();

        try {
            JSONObject jsonObject = new JSONObject(serverJsonResponse);
            // Every top-level pair is taken as one country; a JSONException, such as unparsable
            // text, is caught and leaves the map empty or holding the entries read so far.
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String countryName = jsonObject.getString(key);
                map.put(key, countryName);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return map;
    }

    private AppData parseStatesData(String apiResponse) {
        TreeMap<String, String> returnStateTreeMap = new TreeMap<>();
        AppData appData = new AppData();

        returnStateTreeMap = parseServerResponse(apiResponse);

        appData.setData(returnStateTreeMap);

        return appData;
    }

    private TreeMap<String, String> parseServerResponse(
            String serverJsonResponse) {

        TreeMap<String, String> map = new TreeMap<>();

        try {
            JSONObject responseObject = new JSONObject(serverJsonResponse);
            String stateListString = responseObject.get("states").toString();
            // The states must be an object mapping keys to names under "states"; if it is missing
            // or not an object, the exception is caught and an empty map is returned.
            JSONObject jsonObject = responseObject.getJSONObject("states");
            Iterator<String> iterator = jsonObject.keys();


            while (iterator.hasNext()) {
                String key = iterator.next();
                String stateName = jsonObject.getString(key);
                map.put(key, stateName);
            }
            map = sortByComparator(map);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return map;
    }

    /**
     * Orders a copy of the entries by value with String.compareTo, then inserts them into a new
     * TreeMap, which arranges entries by its own key ordering rather than by insertion order.
     */
    private static TreeMap<String, String> sortByComparator(TreeMap<String, String> unsortTreeMap) {

        // Convert Map to List
        List<Map.Entry<String, String>> list =
                new LinkedList<Map.Entry<String, String>>(unsortTreeMap.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // Convert sorted list back to a TreeMap
        TreeMap<String, String> sortedTreeMap = new TreeMap<String, String>();
        Iterator<Map.Entry<String, String>> it = list.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sortedTreeMap.put(entry.getKey(), entry.getValue());
        }
        return sortedTreeMap;
    }


    private AppData parseCitiesData(String apiResponse) {
        TreeMap<String, String> returnStateTreeMap = new TreeMap<>();
        AppData appData = new AppData();

        returnStateTreeMap = parseCityResponse(apiResponse);

        appData.setData(returnStateTreeMap);
        return appData;
    }

    private TreeMap<String, String> parseCityResponse(
            String serverJsonResponse) {

        TreeMap<String, String> map = new TreeMap<>();
        // Requires inputvalue, set only by the two-argument constructor. For India the cities are
        // the object stored under the key inputkey, and "" + inputkey yields the text "null" when
        // inputkey is null.
        if (inputvalue.equals("India")) {
            try {
                JSONObject responseObject = new JSONObject(serverJsonResponse);
                JSONObject jsonObject=responseObject.getJSONObject("" + inputkey);
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String cityName = jsonObject.getString(key);
                    map.put(key, cityName);
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        } else {
            try {
                JSONObject json = new JSONObject(serverJsonResponse);
                // For any other country every top-level value must be an object, and all their
                // entries are merged into one map; a key seen again overwrites the earlier city,
                // e.g. two groups both holding "12" keep the later name.
                Iterator<String> iter = json.keys();
                while (iter.hasNext())
                {
                    String parentKey = iter.next();
                    JSONObject parentObject = json.getJSONObject(parentKey);
                    Iterator<String> iterator =parentObject.keys();
                    while (iterator.hasNext())
                    {
                        String key=iterator.next();
                        String cityName=parentObject.getString(key);
                        map.put(key, cityName);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }


        return map;
    }

    private AppData parseProfileUpdateResponse(String apiResponse) throws JSONException {
        AppData data = new AppData();
        MLog.d(TAG, " " + apiResponse);
        JSONObject updateProfileResponseJSONObject = new JSONObject(apiResponse);
        // Only a status of exactly "failed" is an error, and then an "error" object must exist or
        // getJSONObject throws to the caller; any other status returns an AppData with nothing
        // set.
        if (updateProfileResponseJSONObject.optString("status").equals("failed")) {
            JSONObject jsonErrorObject = updateProfileResponseJSONObject.getJSONObject("error");
            data.setErrorMessage(jsonErrorObject.optString("message"));
            data.setErrorCode(jsonErrorObject.optInt("code"));
        }

        return data;
    }

    /**
     * Returns a Grade used as a container whose data holds the parsed Grade list; null or empty
     * input gives null instead.
     */
    private Grade parseGradesList(final String apiResponse) throws JSONException {

        Grade appData = null;
        MLog.d("apiResponse", "apiResponse grade\t"+apiResponse);
        JSONObject responseJsonObject;
        appData=new Grade();
        ArrayList<AppData>gradeList=new ArrayList<AppData>();

        if (apiResponse != null && !TextUtils.isEmpty(apiResponse)) {

            responseJsonObject = new JSONObject(apiResponse);

            // getInt throws if status is missing or not numeric; a status other than 1 or a
            // missing data array yields an empty list, not null.
            if (responseJsonObject.getInt("status") == 1 && responseJsonObject.has("data")) {
                JSONArray dataJsonObject = responseJsonObject.getJSONArray("data");

                MLog.d("grade", "grade\t"+dataJsonObject.length());

                for (int i=0;i<dataJsonObject.length();i++) {
                    JSONObject jsonObject = dataJsonObject.getJSONObject(i);
                    Grade grade = new Grade();
                    grade.setName(jsonObject.getString("name"));
                    // The id is read as a string and parsed, so a missing id (empty string) or
                    // non-numeric id throws NumberFormatException, which is not a JSONException.
                    grade.setId(Integer.parseInt(jsonObject.optString("id")));
                    gradeList.add(grade);
                }
            }
            appData.setData(gradeList);
        } else {
            appData = null;
        }
        return appData;
    }

    private AppData parseChangepasswordResponse(String apiResponse) throws JSONException {
        AppData appData=new AppData();
        MLog.d("apiResponse", "apiResponse grade\t"+apiResponse);
        JSONObject responseJsonObject = new JSONObject(apiResponse);

        // An "error" object takes priority over "status"; the stored error code is always 0 and
        // only the server's message is carried over. With neither key, the result has no data and
        // no error set.
        if(responseJsonObject.has("error")) {

            JSONObject errorJson = responseJsonObject.getJSONObject("error");
            int errorCode = errorJson.optInt("code");
            String errorMessage = errorJson.optString("message");
            appData.setErrorCode(0);
            appData.setErrorMessage(errorMessage);

        }else if(responseJsonObject.has("status")){
            String status = responseJsonObject.optString("status");
            // Success is signalled by an empty string as data; the status value itself is not
            // stored.
            appData.setData("");
        }



        return appData;
    }
}
