/*
 * Holds one parsed API result as a Serializable object: a payload of any type, a user id and error
 * details, with a success flag.
 */
package com.quavodor.ncert.application.model.data;

import java.io.Serializable;

public class AppData implements Serializable {

	private Object data;
	private int quavodorUserID;
	/**
	 * Starts true and has no setter. Setting either the error code or the error message turns it
	 * false, and nothing turns it back.
	 */
	private boolean succeeded = true;
	private int errorCode;
	private String errorMessage;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getQuavodorUserID() {
		return quavodorUserID;
	}

	public void setQuavodorUserID(int quavodorUserID) {
		this.quavodorUserID = quavodorUserID;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		succeeded = false;
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		succeeded = false;
		this.errorMessage = errorMessage;
	}

}
