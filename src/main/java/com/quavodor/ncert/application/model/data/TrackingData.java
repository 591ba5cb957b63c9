/*
 * Holds the ids and screen details of one page view, which InternalTrackingManager reads through
 * the getters to build its tracking form fields. Each setter returns the same instance so calls
 * can be chained, e.g. new TrackingData().setUserId("7").setScreenName("Home"). No value is
 * checked, so a setter given null stores null and that null is then put into the request map.
 */
package com.quavodor.ncert.application.model.data;

public class TrackingData {

	/**
	 * Ids default to the string "0" rather than null, so a page view with unset fields still sends
	 * "0" for each of them.
	 */
	private String courseId = "0";
	private String userId = "0";
	private String curriculumId = "0";
	private String gradeId = "0";
	private String subjectId = "0";
	private String textBookId = "0";
	private String chapterId = "0";
	private String sloId = "0";
	private String testId = "0";
	/**
	 * Screen name and referer default to empty strings instead.
	 */
	private String screenName = "";
	private String referer = "";

	public String getSubjectId() {
		return subjectId;
	}

	public TrackingData setSubjectId(String subjectId) {
		this.subjectId = subjectId;
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public TrackingData setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public String getCurriculumId() {
		return curriculumId;
	}

	public TrackingData setCurriculumId(String curriculumId) {
		this.curriculumId = curriculumId;
		return this;
	}

	public String getGradeId() {
		return gradeId;
	}

	public TrackingData setGradeId(String gradeId) {
		this.gradeId = gradeId;
		return this;
	}

	public String getTextBookId() {
		return textBookId;
	}

	/**
	 * The parameter is spelled textbookId but sets textBookId, and the manager sends it under the
	 * key textbookId.
	 */
	public TrackingData setTextBookId(String textbookId) {
		this.textBookId = textbookId;
		return this;
	}

	public String getChapterId() {
		return chapterId;
	}

	public TrackingData setChapterId(String chapterId) {
		this.chapterId = chapterId;
		return this;
	}

	public String getSloId() {
		return sloId;
	}

	public TrackingData setSloId(String sloId) {
		this.sloId = sloId;
		return this;
	}

	public String getTestId() {
		return testId;
	}

	public TrackingData setTestId(String testId) {
		this.testId = testId;
		return this;
	}

	public String getScreenName() {
		return screenName;
	}

	public TrackingData setScreenName(String screenName) {
		this.screenName = screenName;
		return this;
	}

	public String getReferer() {
		return referer;
	}

	public TrackingData setReferer(String referer) {
		this.referer = referer;
		return this;
	}

	public String getCourseId() {
		return courseId;
	}

	public TrackingData setCourseId(String courseId) {
		this.courseId = courseId;
		return this;
	}

}
