package com.quavodor.ncert.application.gcm.model.data;

import java.io.Serializable;

/**
 * What a push message points at, carried as the "push_data" extra. Ids that were not sent stay 0;
 * a message id of 0 means no message to track.
 */
public class PushNotificationData implements Serializable {

	private int messageId;
	private int currId;
	private int gradeId;
	private int subjectId;
	private int textBookId;
	private int chapterId;
	private int questionId;

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getCurrId() {
		return currId;
	}

	public void setCurrId(int currId) {
		this.currId = currId;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getTextBookId() {
		return textBookId;
	}

	public void setTextBookId(int textBookId) {
		this.textBookId = textBookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
}
