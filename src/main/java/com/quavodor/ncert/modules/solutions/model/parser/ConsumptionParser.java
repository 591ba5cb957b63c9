/*
 * Turns a textbook-list API response into an AppData result and, as a side effect, stores the
 * textbooks it keeps. parseApiResponse sends only the TEXTBOOK_DATA tag to handleTextBookData.
 * That method either copies the error object into AppData or walks the "data" array, keeps the
 * entries it accepts and passes a non-empty list to ConsumptionManager.saveTextbooks. The returned
 * AppData never gets a data payload, only error fields when the response has them. textBookList is
 * instance state replaced on each call, so concurrent calls on one instance would overwrite each
 * other's list.
 */
package com.quavodor.ncert.modules.solutions.model.parser;

import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.solutions.model.manager.ConsumptionManager;
import com.quavodor.ncert.modules.user.constant.UserConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionParser implements ApiParser {
    private ArrayList<TextBookData> textBookList;
    private static final String TAG="ConsumptionParser";


    @Override
    public AppData parseApiResponse(String apiResponse, String requestTag) throws JSONException {
        // Any other tag yields null rather than an empty AppData, so callers must handle null.
        return RequestTagConstant.TEXTBOOK_DATA.equals(requestTag) ? handleTextBookData(apiResponse):null;

    }


    private AppData handleTextBookData(String apiResponse) throws JSONException {
        AppData data = new AppData();
        // Recreated on every call so textbooks from an earlier response are not saved a second
        // time.
        textBookList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(apiResponse);
        // An "error" key takes precedence, and the data array is not read at all in that case.
        if (jsonObject.has(UserConstant.ERROR)) {
            JSONObject errorJSON = jsonObject.getJSONObject(UserConstant.ERROR);
            data.setErrorCode(errorJSON.getInt(UserConstant.CODE));
            data.setErrorMessage(errorJSON.getString(UserConstant.MESSAGE));
        }  else {
            JSONArray jarray = jsonObject.getJSONArray("data");
            for(int i=0; i<jarray.length();i++){
                JSONObject textbookjsonobj = jarray.getJSONObject(i);
                int hasTextbookSolution = textbookjsonobj.getInt("hasTextbookSolution");
                int hasCurr = textbookjsonobj.getInt("hasCurr");
                // An entry is kept when either flag is positive: hasTextbookSolution 0 with
                // hasCurr 1 is kept, while both 0 (or negative) is skipped.
                if(hasTextbookSolution > 0 || hasCurr > 0) {
                    TextBookData textBookData = new TextBookData();
                    textBookData.setIsNcert(hasCurr);
                    textBookData.setIsTextBookSolution(hasTextbookSolution);
                    textBookData.setTextbookId(textbookjsonobj.getInt("textbook_id"));
                    textBookData.setTextBookName(textbookjsonobj.getString("name"));
                    textBookData.setSubjectname(textbookjsonobj.getString("subject_name"));
                    textBookData.setSubjectId(textbookjsonobj.getInt("subject_id"));
                    // Only fileName is optional and becomes an empty string when absent. Every
                    // other field uses get* and throws JSONException if missing, which abandons
                    // the parse before anything is saved.
                    textBookData.setTextbookImage(textbookjsonobj.optString("fileName"));
                    textBookData.setGradeId(textbookjsonobj.getInt("grade_id"));
                    textBookData.setTextBookFlow(textbookjsonobj.getInt("flow"));
                    textBookData.setSubjectFlow(textbookjsonobj.getInt("subject_flow"));
                    textBookList.add(textBookData);
                }
            }
            // Saving happens only when at least one entry passed the filter, so an empty or fully
            // filtered array writes nothing.
            if(textBookList.size()>0){
                new ConsumptionManager().saveTextbooks( textBookList);

            }
        }
        return data;
    }
}
