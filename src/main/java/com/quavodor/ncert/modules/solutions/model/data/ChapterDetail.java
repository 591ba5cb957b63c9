package com.quavodor.ncert.modules.solutions.model.data;

/**
 * One row of the question list: a question's number and page and the exercise it belongs to.
 * Values are text, as in ChapterDetails, from which the answer screen copies them.
 */
public class ChapterDetail {

    private String questionNo;
    private String pageNo;
    private String exerciseId;
    private String exerciseName;

    public String getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(String questionNo) {
        this.questionNo = questionNo;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

}
