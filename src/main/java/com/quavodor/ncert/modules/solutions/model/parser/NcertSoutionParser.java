/*
 * Parses the solutions module's API responses into AppData, choosing a parser by request tag:
 * question details, chapter lists, question listings, ad configuration, videos, and a location
 * response passed through as raw text. Most parsers share one shape. A "status" that is present
 * and not 1 becomes error fields; otherwise each entry of a "data" array is mapped into a model
 * object, and the list becomes the data payload. A response without "status" is treated as
 * success. The chapter identity given to the three-argument constructor is used only when question
 * details are parsed, to replace that chapter's JSON file through FileManager; the no-argument
 * constructor leaves it as 0, 0 and null.
 */
package com.quavodor.ncert.modules.solutions.model.parser;

import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.modules.download.model.manager.FileManager;
import com.quavodor.ncert.modules.solutions.model.data.AdConfig;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;
import com.quavodor.ncert.modules.solutions.model.data.ChapterList;
import com.quavodor.ncert.modules.solutions.model.data.Tcmap;
import com.quavodor.ncert.modules.solutions.model.data.VideoData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NcertSoutionParser implements ApiParser {



    /**
     * These three fields name the file that FileManager clears and rewrites after a
     * question-detail parse. Only the three-argument constructor sets them.
     */
    int textbookId;
    int chapterId;
    String chapterName;


    public NcertSoutionParser() {
    }

    public NcertSoutionParser(int textbookId,int chapterId,String chapterName) {

        this.textbookId=textbookId;
        this.chapterId=chapterId;
        this.chapterName=chapterName;

    }

    @Override
    public AppData parseApiResponse(String apiResponse, String requestTag) throws JSONException {


        // ALL_QUESTIONS_IN_CHAPTER and QUESTION_DETAIL both reach the same parser, so both rewrite
        // the chapter file. An unknown tag returns null, and a null tag throws
        // NullPointerException because equals is called on it.
        return requestTag.equals("ALL_QUESTIONS_IN_CHAPTER")? parseQuestionDetailListResponse(apiResponse):
                requestTag.equals("QUESTION_DETAIL")? parseQuestionDetailListResponse(apiResponse):
                        requestTag.equals("GET_CHAPTER_LIST")? parseChapterListResponse(apiResponse):
                                requestTag.equals("QUESTION_LISTING")? parseQuestionListResponse(apiResponse):
                                requestTag.equals("request_tag_location")? parseLocationdata(apiResponse):
                                requestTag.equals("request_tag_config")? parseAdConfigdata(apiResponse):
                                requestTag.equals("request_videos")? parseVideoListResponse(apiResponse):
                                null;
    }

    private AppData parseAdConfigdata(String apiResponse) throws JSONException {
        AppData appData = new AppData();
        AdConfig adConfig = new AdConfig();
        JSONObject jsonObject = new JSONObject(apiResponse);
        // On error, the code and message are read with optInt/optString, so a missing code becomes
        // 0 and a missing message becomes an empty string. The "error" object itself must exist,
        // or getJSONObject throws.
        if (jsonObject.has("status") && jsonObject.getInt("status") != 1) {
            JSONObject errorJson = jsonObject.getJSONObject("error");
            appData.setErrorCode(errorJson.optInt("code"));
            appData.setErrorMessage(errorJson.optString("message"));

        } else if (jsonObject.has("data")) {
            JSONObject jsonObjectAdConfig = jsonObject.optJSONObject("data");
            /************Parse Basic information***************/
            try {
                // The three values arrive as strings and are converted with Integer.valueOf, for
                // example "3" becomes 3. If any key is missing, the JSONException is caught and
                // printed. The AppData then has neither data nor error set, because setData runs
                // only after all three conversions succeed.
                adConfig.setAD_MAX_IN_DAY(Integer.valueOf(jsonObjectAdConfig.getString("AD_MAX_IN_DAY")));
                adConfig.setAD_QUESTION_INTERVAL(Integer.valueOf(jsonObjectAdConfig.getString("AD_QUESTION_INTERVAL")));
                adConfig.setAD_ENABLED(Integer.valueOf(jsonObjectAdConfig.getString("AD_ENABLED")));
                appData.setData(adConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return appData;
    }

    /**
     * The location response is not parsed: the raw string itself becomes the payload, and no error
     * is ever reported.
     */
    private AppData parseLocationdata(String apiResponse) {
        AppData appData=new AppData();
        appData.setData(apiResponse);
        return appData;

    }

    public AppData parseQuestionDetailListResponse(String apiResponse) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(apiResponse);
        // When status signals failure, an "error" object supplies the code and message. Without
        // one, the error code is 0 and the message falls back to "Unknown Error".
        if (jsonObject.has("status") && jsonObject.getInt("status") != 1) {
            if (jsonObject.has("error")) {
                JSONObject errorJson = jsonObject.getJSONObject("error");
                appData.setErrorCode(errorJson.optInt("code"));
                appData.setErrorMessage(errorJson.optString("message"));
            } else {
                appData.setErrorCode(0);
                appData.setErrorMessage(jsonObject.optString("error", "Unknown Error"));
            }
        } else if (jsonObject.has("data")) {
            JSONArray dataArray = jsonObject.getJSONArray("data");
            List<ChapterDetails> chapterDetails = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject postJsonObject = dataArray.getJSONObject(i);
                ChapterDetails chapterDel = parseChapterDetails(postJsonObject);
                chapterDetails.add(chapterDel);


            }
            appData.setData(chapterDetails);
            // The file is cleared and rewritten only after every entry has parsed, so a malformed
            // entry throws before the stored file is touched. The raw response text, not the
            // parsed list, is what gets stored.
            new FileManager().clearFile(textbookId,chapterId,chapterName);
            new FileManager().writeJson(apiResponse,textbookId,chapterId,chapterName);

        }else{
            // A response with neither a failing status nor "data" gets error code 0 with no
            // message.
            appData.setErrorCode(0);
        }
        return appData;
    }

    /**
     * Every key is read with getString, so one missing key in any entry aborts the parse of the
     * whole response.
     */
    private ChapterDetails parseChapterDetails(JSONObject userJsonObject) throws JSONException {
        ChapterDetails chapterDetails = new ChapterDetails();

        chapterDetails.setId(userJsonObject.getString("id"));
        chapterDetails.setChapterId(userJsonObject.getString("chapterId"));
        chapterDetails.setExerciseId(userJsonObject.getString("exerciseId"));
        chapterDetails.setPageNo(userJsonObject.getString("pageNo"));
        chapterDetails.setSetNo(userJsonObject.getString("setNo"));
        chapterDetails.setQuestionNo(userJsonObject.getString("questionNo"));
        chapterDetails.setFlow(userJsonObject.getString("flow"));
        chapterDetails.setTcMapId(userJsonObject.getString("tcMapId"));
        chapterDetails.setTextbookId(userJsonObject.getString("textbookId"));
        chapterDetails.setPageFlow(userJsonObject.getString("pageFlow"));
        chapterDetails.setQuestionHtml(userJsonObject.getString("questionHtml"));
        chapterDetails.setSolutionHtml(userJsonObject.getString("solutionHtml"));
        chapterDetails.setEdition(userJsonObject.getString("edition"));
        chapterDetails.setIsActive(userJsonObject.getString("isActive"));
        chapterDetails.setExerciseFlow(userJsonObject.getString("exerciseFlow"));
        chapterDetails.setExerciseFlow(userJsonObject.getString("exerciseFlow"));
        chapterDetails.setSloId(userJsonObject.getString("sloId"));
        chapterDetails.setSloMapIsActive(userJsonObject.getString("sloMapIsActive"));
        chapterDetails.setExerciseName(userJsonObject.getString("exerciseName"));
        return chapterDetails;
    }

    /**
     * Reads the question-position keys that parseChapterDetails also reads into a Tcmap, without
     * the HTML, edition, exercise name and SLO fields.
     */
    private Tcmap tcmap(JSONObject userJsonObject) throws JSONException {
        Tcmap tcMap = new Tcmap();
        tcMap.setPageNo(userJsonObject.getString("pageNo"));
        tcMap.setSetNo(userJsonObject.getString("setNo"));
        tcMap.setTextbookId(userJsonObject.getString("textbookId"));
        tcMap.setChapterId(userJsonObject.getString("chapterId"));
        tcMap.setQuestionNo(userJsonObject.getString("questionNo"));
        tcMap.setFlow(userJsonObject.getString("flow"));
        tcMap.setPageFlow(userJsonObject.getString("pageFlow"));
        tcMap.setExerciseId(userJsonObject.getString("exerciseId"));
        tcMap.setExerciseFlow(userJsonObject.getString("exerciseFlow"));
        tcMap.setIsActive(userJsonObject.getString("isActive"));
        tcMap.setTcMapId(userJsonObject.getString("tcMapId"));
        return tcMap;
    }


    private AppData parseChapterListResponse(String apiResponse) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(apiResponse);

        // In this response the error is read as a plain string under "error", with code always 0.
        // A response with neither failing status nor "data" returns an AppData with nothing set.
        if (jsonObject.has("status") && jsonObject.getInt("status") != 1) {
            appData.setErrorCode(0);
            appData.setErrorMessage(jsonObject.getString("error"));
        } else if (jsonObject.has("data")) {
            JSONArray chapterArray = jsonObject.getJSONArray("data");
            List<ChapterList> chapterLists = new ArrayList<ChapterList>();
            for (int i = 0; i < chapterArray.length(); i++) {
                JSONObject commentJsonObject = chapterArray.getJSONObject(i);
                ChapterList chapterList = parseChapter(commentJsonObject);
                chapterLists.add(chapterList);
            }
            appData.setData(chapterLists);
        }

        return appData;
    }

    /**
     * id and flow are read with getInt, so a missing or non-numeric value throws and aborts the
     * whole list.
     */
    private ChapterList parseChapter(JSONObject commentJsonObject) throws JSONException {
        ChapterList chapter = new ChapterList();
        chapter.setId(commentJsonObject.getInt("id"));
        chapter.setFlow(commentJsonObject.getInt("flow"));
        chapter.setName(commentJsonObject.getString("name"));
        return chapter;
    }


    /**
     * Question listings share the status and error handling of the video and ad-config parsers,
     * but fill ChapterDetails through the lighter parseQuestionData.
     */
    private AppData parseQuestionListResponse(String apiResponse) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(apiResponse);


        if (jsonObject.has("status") && jsonObject.getInt("status") != 1) {
            JSONObject errorJson = jsonObject.getJSONObject("error");
            appData.setErrorCode(errorJson.optInt("code"));
            appData.setErrorMessage(errorJson.optString("message"));
        } else if (jsonObject.has("data")) {
            JSONArray questionListArray = jsonObject.getJSONArray("data");
            List<ChapterDetails> questionList = new ArrayList<ChapterDetails>();
            for (int i = 0; i < questionListArray.length(); i++) {
                JSONObject commentJsonObject = questionListArray.getJSONObject(i);
                ChapterDetails questionListing = parseQuestionData(commentJsonObject);
                questionList.add(questionListing);
            }
            appData.setData(questionList);
        }
        return appData;
    }

    /**
     * Only a subset of ChapterDetails is filled. flow and questionNo are optional and become empty
     * strings when absent, while the other four keys are required.
     */
    private ChapterDetails parseQuestionData(JSONObject commentJsonObject) throws JSONException {
        ChapterDetails question = new ChapterDetails();
        question.setId(commentJsonObject.getString("id"));
        question.setExerciseId(commentJsonObject.getString("exerciseId"));
        question.setPageNo(commentJsonObject.getString("pageNo"));
        question.setFlow(commentJsonObject.optString("flow"));
        question.setQuestionNo(commentJsonObject.optString("questionNo"));
        question.setExerciseName(commentJsonObject.getString("exerciseName"));
        return question;
    }

    private AppData parseVideoListResponse(String apiResponse) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(apiResponse);


        // When status fails, the "error" object must be present, or getJSONObject throws. When
        // both status and "data" are missing, the AppData is returned empty.
        if (jsonObject.has("status") && jsonObject.getInt("status") != 1) {
            JSONObject errorJson = jsonObject.getJSONObject("error");
            appData.setErrorCode(errorJson.optInt("code"));
            appData.setErrorMessage(errorJson.optString("message"));
        } else if (jsonObject.has("data")) {
            JSONArray videoArray = jsonObject.getJSONArray("data");
            List<VideoData> videos = new ArrayList<VideoData>();
            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject commentJsonObject = videoArray.getJSONObject(i);
                VideoData video = parseVideo(commentJsonObject);
                videos.add(video);
            }
            appData.setData(videos);
        }
        return appData;
    }

    private VideoData parseVideo(JSONObject commentJsonObject) throws JSONException {
        VideoData videoData = new VideoData();
        videoData.setId(commentJsonObject.getString("id"));
        videoData.setVideo_id(commentJsonObject.getString("video_id"));
        videoData.setThumbnail(commentJsonObject.getString("thumbnail"));
        videoData.setVideo_path(commentJsonObject.getString("video_path"));
        videoData.setFile_name(commentJsonObject.getString("file_name"));
        videoData.setWidth(commentJsonObject.getString("width"));
        videoData.setHeight(commentJsonObject.getString("height"));
        videoData.setTitle(commentJsonObject.getString("title"));
        videoData.setFree_duration(commentJsonObject.getString("free_duration"));
        videoData.setIs_active(commentJsonObject.getString("is_active"));
        videoData.setCreated(commentJsonObject.getString("created"));
        videoData.setType(commentJsonObject.getString("type"));
        videoData.setTop_video(commentJsonObject.getString("top_video"));
        videoData.setVideo_type(commentJsonObject.getString("video_type"));
        videoData.setSlo_id(commentJsonObject.getString("slo_id"));
        videoData.setIs_active_map(commentJsonObject.getString("is_active_map"));
        videoData.setSlo_title(commentJsonObject.getString("slo_title"));
        videoData.setFull_video_path(commentJsonObject.getString("full_video_path"));
        videoData.setSubject_id(commentJsonObject.getString("subject_id"));
        videoData.setSubject_name(commentJsonObject.getString("subject_name"));
        // showapplayout is not taken from the response; every parsed video starts with it set to
        // false.
        videoData.setShowapplayout(false);
        return videoData;
    }
}
