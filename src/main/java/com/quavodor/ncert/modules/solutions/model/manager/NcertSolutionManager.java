/*
 * Manages chapter and question content for textbook solutions. It builds content-API requests for
 * chapters, question lists, question details, subject videos and the ad config, and sends each
 * through the inherited getData with the caller's tag. It stores chapter lists in the local
 * chapter table using ORMLite batch tasks on the application's helper. deleteChapterQuestionData
 * links to the download module: it reads a chapter's saved download record, deletes the images its
 * HTML refers to and the record's file, then resets the chapter's download status.
 */
package com.quavodor.ncert.modules.solutions.model.manager;

import android.content.Context;

import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.manager.Manager;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.modules.download.model.data.ChapterDownloadData;
import com.quavodor.ncert.modules.download.model.data.DownloadData;
import com.quavodor.ncert.modules.download.model.manager.DownloadChapterManager;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;
import com.quavodor.ncert.modules.solutions.model.data.ChapterList;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.solutions.utils.HtmlParsingUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class NcertSolutionManager extends Manager{

    public NcertSolutionManager(ApiParser apiParser,OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }

    public NcertSolutionManager() {
        super();
    }
    
    
    /**
     * Inserts every chapter with create and never checks for stored rows. The first failing insert
     * ends the batch, and the error is only printed. updateChapterdata is the variant that merges
     * with stored rows.
     */
    public void saveChapterdata(final ArrayList<ChapterList> chapterList){
        try {
            QuavodorApplication.getInstance().getHelper().getChapterlistDao().callBatchTasks(new Callable<TextBookData>() {
               public TextBookData call() throws Exception{
                   for (ChapterList chapter : chapterList) {
                       QuavodorApplication.getInstance().getHelper().getChapterlistDao().create(chapter);
                   }
                   
                   return null;     
               }
              });
        } catch (Exception e) {
            e.printStackTrace();
        } 
            
    }
    
    /**
     * A chapter already stored (same id and textbook) is updated in its row, keeping its download
     * status; a chapter not yet stored is added.
     */
    public void updateChapterdata(final ArrayList<ChapterList> chapterList){
        try {
            QuavodorApplication.getInstance().getHelper().getChapterlistDao().callBatchTasks(new Callable<TextBookData>() {
               public TextBookData call() throws Exception{
                   for (ChapterList chapter : chapterList) {
                       // A chapter is matched on both id and textBookId, so the same chapter id
                       // under another textbook is treated as a new row.
                       List<ChapterList> stored = getHelper().getChapterlistDao().queryBuilder().where().eq("id", chapter.getId())
                               .and().eq("textBookId", chapter.getTextBookId()).query();
                       if (stored.isEmpty()) {
                           QuavodorApplication.getInstance().getHelper().getChapterlistDao().create(chapter);
                       } else {
                           // Copying these two stored values keeps the row's auto_increment value
                           // and download flag from being overwritten by the incoming record.
                           chapter.setAuto_increment(stored.get(0).getAuto_increment());
                           chapter.setIsChapterDownloaded(stored.get(0).getIsChapterDownloaded());
                           QuavodorApplication.getInstance().getHelper().getChapterlistDao().update(chapter);
                       }
                   }
                   
                   return null;     
               }
              });
        } catch (Exception e) {
            e.printStackTrace();
        } 
            
    }
    
    
    public List<ChapterList> getChapterList(int textBookId){
        List<ChapterList> chapterList = new ArrayList<ChapterList>();
        try {
            // Sorted by flow ascending. An empty list comes back when the textbook has no stored
            // chapters or when the query fails.
            chapterList = getHelper().getChapterlistDao().queryBuilder().orderBy("flow", true).where().eq("textBookId", textBookId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        
        return  chapterList;
    }
    
    //Api call for getting chapter list
    public void getChapterList(String requestTag, int textBookId) {
        String chapterUrlFilters = "&projection=id,flow,name,textbookIds";
        // Only active textbooks are included. The projection limits each chapter to id, flow, name
        // and textbookIds.
        getData("http://www.edu-portal.example/contentapi/v1/chapters?filters[textbookIsActive]=1&filters[textbookId]=" + textBookId +chapterUrlFilters, null, requestTag);

    }

    //Api call for getting questionslist in chapters
    public void getAllQuestionsInChapter(String requestTag, int chapterId, int textBookId) {
        // Requests every field of the chapter's active questions. getQuestionsListing sends the
        // same filters with a projection added.
        getData("http://www.edu-portal.example/contentapi/v1/study_material?entity=curr_question&filters[isActive]=1&filters[tcMapIsActive]=1&filters[chapterId]=" +chapterId+"&filters[textbookId]="+textBookId, null, requestTag);

    }
    //Api Call for getting questions and solution
    public void getQuetionDetail(String requestTag,String questionID){
        
        // questionID is placed into the path exactly as given.
        getData("http://www.edu-portal.example/contentapi/v1-test-api/study_material/" + questionID
                + "?entity=curr_question", null, requestTag);
    }
    
    //Get all questions listing
    public void getQuestionsListing(String requestTag, int chapterId, int textBookId){
        String projection = "&"+"projection=id,exerciseId,pageNo,setNo,questionNo,flow,exerciseName";
        // The projection keeps only the fields needed to list questions, such as exercise, page,
        // set and question numbers.
        getData("http://www.edu-portal.example/contentapi/v1/study_material?entity=curr_question&filters[isActive]=1&filters[tcMapIsActive]=1&filters[chapterId]=" +chapterId+"&filters[textbookId]="+textBookId+projection, null, requestTag);
    }
    
    public void getADConfig(String requestTag){
        // Takes no filters; the whole config response is requested under requestTag.
        getData("http://www.edu-portal.example/mobileapi/config", null, requestTag);
    }
    
    public void deleteChapterQuestionData(int gradeId,int textbookId, int chapterId, Context context){
            ArrayList<String> imageUrl =  new ArrayList<String>();
            
            
            // The same key names the saved download record, its map entry and the file removed
            // below. For example, grade 9, textbook 12 and chapter 140 give 9_12_140.
            String key = gradeId+"_"+textbookId+"_"+chapterId;
            try{
            
            DownloadChapterManager downloadChapterManager = new DownloadChapterManager();
            DownloadData downloadData = (DownloadData) downloadChapterManager.getDeSerializedBeanObject(context, key);
            ArrayList<ChapterDetails> chapterDetailsArrayList = new ArrayList<ChapterDetails>();
            
            // A missing record or map leaves the list empty. No images are deleted, but the file
            // and status are still reset.
            if(downloadData != null && downloadData.getDataMap() != null){
                Map<String, ChapterDownloadData> dataMap = downloadData.getDataMap();
                if(dataMap.containsKey(key)){
                    ChapterDownloadData chapterDownloadData = dataMap.get(key);
                    chapterDetailsArrayList = chapterDownloadData.getChapterData();
                }
            }
            
            for(int i = 0; i< chapterDetailsArrayList.size(); i++){
                // Image sources are collected from both the question HTML and the solution HTML of
                // each saved question.
                imageUrl.addAll(HtmlParsingUtil.parseImageTag(chapterDetailsArrayList.get(i).getQuestionHtml()));
                imageUrl.addAll(HtmlParsingUtil.parseImageTag(chapterDetailsArrayList.get(i).getSolutionHtml()));
            }

            for(int i=0;i<imageUrl.size();i++){
                // Sources are file URIs, so stripping 'file:' turns file:/x/a.png into the path
                // /x/a.png. Paths that no longer exist are skipped.
                File imageFile = new File(imageUrl.get(i).replace("file:", ""));
               if(imageFile.exists()){
                   imageFile.delete();
               }
            }
            
            // Removes the file named by the key in the app's files directory.
            File serializedFile = new File(context.getFilesDir()+"/"+key);
            serializedFile.delete();
            downloadChapterManager = new DownloadChapterManager();
            // The download status for this chapter and textbook is set to 0 only after the image
            // files and the record file have been removed.
            downloadChapterManager.setDownloadStatus(chapterId, textbookId, 0);
            
        }catch(IOException e){
            // An unreadable chapter file names no images; it is still removed and the status reset.
            new File(context.getFilesDir()+"/"+key).delete();
            new DownloadChapterManager().setDownloadStatus(chapterId, textbookId, 0);
        }
            
    }
    
    
    /**
     * gradeId is a String here and is placed straight into the filter. The request asks for top
     * videos of video type 2 in curriculum 1.
     */
    public void getSubjectVideos(String requestTag, String gradeId){
        getData("http://www.edu-portal.example/contentapi/v1-test-api/study_material?entity=fat_video&filters[top_video]=1&filters[video_type]=2&filters[curriculum_id]=1&filters[grade_id]=" + gradeId, null, requestTag);
    }
    
    /**
     * Generates the URL to download the ZIP file for the given {@code
     * textbookId} and {@code chapterId} combination.
     * 
     * @param textbookId int representing the textbook id.
     * @param chapterId int representing the chapter id.
     * @return String representing the URL.
     */
    // File type and entity is hardcoded here.
    public String getDownloadURL(int textbookId, int chapterId){
        
        // Only builds the URL and makes no request. OUTPUT=htmlzip asks for the chapter's
        // questions as zipped HTML.
        return "http://www.edu-portal.example/contentapi/v1/study_material?entity=curr_question&filters[textbookId]=" + textbookId +
                "&filters[chapterId]=" + chapterId +"&"+"OUTPUT=htmlzip";
    }
    
}
