/*
 * Builds the data behind the textbook screen. It requests a grade's textbooks from the content API
 * and writes parsed results to the local textbook table. It then reads that table back as one flat
 * list of subject headers, textbooks and ad placeholders. Reads and writes go through the textbook
 * DAO of the helper, and two delete methods empty the textbook and chapter tables. Database errors
 * are printed and swallowed, so callers get empty, partial or null results instead of exceptions.
 */
package com.quavodor.ncert.modules.solutions.model.manager;

import com.j256.ormlite.dao.Dao;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.manager.Manager;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.solutions.model.data.ChapterList;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ConsumptionManager extends Manager{

    private static final String TAG = "ConsumptionManager";
    /**
     * Appended to the textbook query so the response carries only these fields. It starts with '&'
     * because it follows the grade filter.
     */
    private static final String TEXTBOOK_FIELDS = "&projection=textbook_id,name,curriculum_id,grade_id,hasTextbookSolution,subject_id,subject_name,fileName,hasCurr,flow,subject_flow"; 
    public ConsumptionManager(ApiParser apiParser,
            OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }

    public ConsumptionManager() {
        super();
    }
    
    public void textBookDataUrl(String reqTag,int gradeId){
        // The grade goes last among the filters so TEXTBOOK_FIELDS can follow it directly.
        // Curriculum 1 and active-only are fixed.
        String url = "http://www.edu-portal.example/contentapi/v1/textbooks?filters[curriculum_id]=1&filters[is_active]=1&filters[grade_id]="+gradeId+TEXTBOOK_FIELDS ;
        MLog.e(TAG, "subject url"+ url);
        getData(url, null, reqTag);
    }

    
    public List<TextBookData> createTextbookList(){  //builds subject rows followed by their textbooks, with ad rows inserted between textbooks
        List<TextBookData> txtbookDataList = new ArrayList<TextBookData>();
        // Stays 0 when no user is logged in and no logged-out grade was chosen. The queries below
        // then read only rows stored under grade 0.
        int gradeId=0;
        
        
        if(new UserManager().isLoggedIn()==1){
            gradeId=QuavodorApplication.getInstance().getAccountData().getGradeId();
         } else{  //if login page comes and user skips  ,gradeid will be taken from selected grade by user
            if(QuavodorApplication.getInstance().getLoggedoutGrade()!=null && QuavodorApplication.getInstance().getLoggedoutGrade().getId()!=null ){
                gradeId=QuavodorApplication.getInstance().getLoggedoutGrade().getId(); 
                
            }
        }
     
        try {
            // Grouping by subjectId yields one row per subject, ordered by subjectFlow ascending.
            // Only that row's subject name, id and grade are used, so it does not matter which
            // textbook stands for the group.
            List<TextBookData> results = getHelper().getTextbookdDao().queryBuilder().orderBy("subjectFlow", true).groupBy("subjectId").where().eq("gradeId", gradeId).query();
            for(TextBookData textbook : results){ // to add subjectname row i.e subject row
                
                // A header row has isSubject 1 and only the subject name, id and grade filled in.
                TextBookData subjectTextbook = new TextBookData();
                subjectTextbook.setIsSubject(1);
                
                //setting subject details
                MLog.e(TAG, "subject id from db"+textbook.getSubjectId());
                MLog.e(TAG, "subject Name from db"+textbook.getSubjectname());
                subjectTextbook.setSubjectname(textbook.getSubjectname());
                subjectTextbook.setSubjectId(textbook.getSubjectId());
                subjectTextbook.setGradeId(textbook.getGradeId());
                txtbookDataList.add(subjectTextbook);
                
                // Textbooks of this subject and grade, sorted with higher isNcert values first,
                // then by textBookFlow ascending.
                List<TextBookData> onlyTextBooklist = getHelper().getTextbookdDao().queryBuilder().orderBy("isNcert", false).orderBy("textBookFlow", true).where().eq("subjectId", textbook.getSubjectId()).and().eq("gradeId", gradeId).query();
                // Counts from 1, so the check below matches the 2nd, 6th and 10th textbook, and so
                // on. With seven textbooks the rows are T1, T2, ad, T3, T4, T5, T6, ad, T7.
                int textbookNumber=1;
                for(TextBookData textbookObj:onlyTextBooklist){
                    if(textbookNumber==2 || textbookNumber%4==2){   // add an ad row after the 2nd textbook and every 4th one after it
                        txtbookDataList.add(textbookObj);  // order is important ..textbook first, then the ad row
                        // An ad placeholder is not a subject, has isAddtoShow set to 1, and
                        // carries only the grade.
                        TextBookData adRow = new TextBookData();
                        adRow.setIsSubject(0);
                        adRow.setIsAddtoShow(1);
                        adRow.setGradeId(textbook.getGradeId());
                        txtbookDataList.add(adRow);
                    }else{
                        txtbookDataList.add(textbookObj);
                        
                    }
                    ++textbookNumber;
                }
            }
        } catch (SQLException e) {
            // On failure, the rows built before the error are still returned.
            e.printStackTrace();
        }
        
        return txtbookDataList;
        
    }
    
    /**
     * Returns the first row with this textbookId. Returns null when none is stored or when the
     * query fails, because the list then stays empty.
     */
    public TextBookData getTextBookData(int textbookId){
        List<TextBookData> textBookData = new ArrayList<TextBookData>();
        try {
            textBookData = getHelper().getTextbookdDao().queryBuilder().where().eq("textbookId", textbookId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return textBookData.size()>0?textBookData.get(0):null;
    }
    public void deleteTextBookData(){
        
        try {
            
            Dao<TextBookData, Integer> textBookDao = getHelper().getTextbookdDao();
            // All rows are loaded and then deleted as one collection. status is the count the DAO
            // reports as deleted.
            List<TextBookData> textbooks = textBookDao.queryForAll();
            int status = textBookDao.delete(textbooks);
            MLog.e(TAG, "TextBook data deleted"+status);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    public void deleteChapterData(){
        
        try {
            
            Dao<ChapterList, Integer> chapterlistDao = getHelper().getChapterlistDao();
            List<ChapterList> chapterLists = chapterlistDao.queryForAll();
            int status = chapterlistDao.delete(chapterLists);
            MLog.e(TAG, "chapterdata  deleted"+status);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    
    public void saveTextbooks(final ArrayList<TextBookData> textBookList){
        
        try {
            // The loop runs as a single ORMLite batch task. createOrUpdate inserts a new row or
            // overwrites the one with the same id, so saving the same list twice adds no
            // duplicates. call returns null because no result is needed.
            QuavodorApplication.getInstance().getHelper().getTextbookdDao().callBatchTasks(new Callable<TextBookData>() {
             public TextBookData call() throws Exception{
                 for (TextBookData textBookData : textBookList) {
                     QuavodorApplication.getInstance().getHelper().getTextbookdDao().createOrUpdate(textBookData);
                 }
                 
                 return null;     
             }
            });
        } catch (Exception e1) {
            // Any failure inside the batch is only printed, and the caller is not told.
            e1.printStackTrace();
        } 
            
    }

}
