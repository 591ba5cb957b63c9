/*
 * Holds one record in nineteen String fields: ids for textbook, chapter, exercise and mapping
 * rows, ordering and page values, active flags, and question and solution text. Every field has a
 * plain getter and setter, so nothing is parsed, trimmed or checked on the way in or out. Being
 * Serializable lets a whole instance pass through Java serialization, for example as a Bundle
 * extra.
 */
package com.quavodor.ncert.modules.solutions.model.data;

import java.io.Serializable;

public class ChapterDetails implements Serializable {

    /**
     * Returned unchanged by getSolutionHtml, and null if the setter was never called.
     */
    private String solutionHtml;
    private String id;
    /**
     * Flags are kept as text, so a caller must compare strings or parse them first. An unset flag
     * reads as null, not false.
     */
    private String isActive;
    private String textbookId;
    private String chapterId;
    private String exerciseId;
    /**
     * Ordering values are strings as well, so sorting them without parsing is textual: "10" comes
     * before "9".
     */
    private String flow;
    private String pageFlow;
    private String setNo;
    private String pageNo;
    /**
     * As text, questionNo keeps a label exactly as set, including letters or leading zeros that an
     * int would lose.
     */
    private String questionNo;
    private String exerciseFlow;
    private String edition;
    private String exerciseName;
    private String sloId;
    /**
     * tcMapId, tcMapIsActive, sloId and sloMapIsActive are separate from id and isActive, and
     * setting one never changes another.
     */
    private String tcMapId;
    private String tcMapIsActive;
    private String sloMapIsActive;
    private String questionHtml;


    public String getQuestionHtml() {
        return questionHtml;
    }

    public void setQuestionHtml(String questionHtml) {
        this.questionHtml = questionHtml;
    }

    public String getSloMapIsActive() {
        return sloMapIsActive;
    }

    public void setSloMapIsActive(String sloMapIsActive) {
        this.sloMapIsActive = sloMapIsActive;
    }

    public String getTcMapIsActive() {
        return tcMapIsActive;
    }

    public void setTcMapIsActive(String tcMapIsActive) {
        this.tcMapIsActive = tcMapIsActive;
    }

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getExerciseFlow() {
        return exerciseFlow;
    }

    public void setExerciseFlow(String exerciseFlow) {
        this.exerciseFlow = exerciseFlow;
    }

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

    public String getSetNo() {
        return setNo;
    }

    public void setSetNo(String setNo) {
        this.setNo = setNo;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getPageFlow() {
        return pageFlow;
    }

    public void setPageFlow(String pageFlow) {
        this.pageFlow = pageFlow;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public String getTcMapId() {
        return tcMapId;
    }

    public void setTcMapId(String tcMapId) {
        this.tcMapId = tcMapId;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getSolutionHtml() {
        return solutionHtml;
    }

    public void setSolutionHtml(String solutionHtml) {
        this.solutionHtml = solutionHtml;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
