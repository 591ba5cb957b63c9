/*
 * Holds eleven String fields behind plain getters and setters, with no other logic. Each field
 * also appears with the same name and type in ChapterDetails, so values can be copied across one
 * setter at a time.
 */
package com.quavodor.ncert.modules.solutions.model.data;

import java.io.Serializable;

public class Tcmap implements Serializable {

    private String textbookId;
    private String chapterId;
    private String questionNo;
    /**
     * flow, exerciseFlow and pageFlow are text, so ordering by them without parsing is textual,
     * with "10" before "9".
     */
    private String flow;
    private String exerciseId;
    private String exerciseFlow;
    /**
     * A single active flag, stored as text and null until set.
     */
    private String isActive;
    private String tcMapId;
    private String pageFlow;
    private String pageNo;
    /**
     * setNo, pageNo and questionNo accept any text, including empty strings, because no setter
     * checks its argument.
     */
    private String setNo;


    public String getPageFlow() {
        return pageFlow;
    }

    public void setPageFlow(String pageFlow) {
        this.pageFlow = pageFlow;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getSetNo() {
        return setNo;
    }

    public void setSetNo(String setNo) {
        this.setNo = setNo;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(String questionNo) {
        this.questionNo = questionNo;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getExerciseFlow() {
        return exerciseFlow;
    }

    public void setExerciseFlow(String exerciseFlow) {
        this.exerciseFlow = exerciseFlow;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getTcMapId() {
        return tcMapId;
    }

    public void setTcMapId(String tcMapId) {
        this.tcMapId = tcMapId;
    }

}
