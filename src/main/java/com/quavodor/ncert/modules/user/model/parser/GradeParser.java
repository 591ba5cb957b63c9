/*
 * Converts a JSON array of grade objects into a list of Grade instances, one per element and in
 * array order, copying each element's id and name.
 */
package com.quavodor.ncert.modules.user.model.parser;

import com.quavodor.ncert.modules.user.model.data.Grade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeParser {

    private static final String TAG = GradeParser.class.getSimpleName();

    public static List<Grade> getGradeList(JSONArray gradesArr) throws JSONException {
        List<Grade> gradeList = new ArrayList<>();

        for (int gradeCounter = 0; gradeCounter < gradesArr.length(); gradeCounter++) {
            Grade grade = new Grade();

            // Each element must be a JSON object or the cast fails; a missing id becomes 0 and a
            // missing name an empty string.
            JSONObject gradeObj = (JSONObject) gradesArr.get(gradeCounter);

            int id = gradeObj.optInt("id");
            String name = gradeObj.optString("name");

            grade.setId(id);
            grade.setName(name);
            gradeList.add(grade);
        }

        return gradeList;
    }
}
