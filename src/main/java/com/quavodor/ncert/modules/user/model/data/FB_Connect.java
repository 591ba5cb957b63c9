/*
 * A mutable holder with no logic of its own: the fields the server sends are set first, and the
 * screens fill in the rest later. mnUserId and gradeId are primitives and read 0 until set, while
 * the string fields read null.
 */
package com.quavodor.ncert.modules.user.model.data;

import com.quavodor.ncert.application.model.data.AppData;

/**
 * A Facebook sign-in in progress: what the server said about the Facebook user (state, ids, name)
 * and what the screens add before the link or register request (token, picture, credentials,
 * grade, mobile). Passed between screens as the "fb_data" extra.
 */
public class FB_Connect extends AppData {

	private String accessToken;
	private String state;
	private String message;
	private int mnUserId;
	private String fbId;
	private String name;
	private String fbEmail;
	private String imageUrl;
	private String userName;
	/**
	 * Stored only in memory; this class does nothing beyond get and set with it.
	 */
	private String password;
	/**
	 * Read as 0 until a grade is chosen and set.
	 */
	private int gradeId;
	private String mobileNo;
	private String areaPinCode;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMnUserId(int mnUserId) {
		this.mnUserId = mnUserId;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFbEmail(String fbEmail) {
		this.fbEmail = fbEmail;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getAreaPinCode() {
		return areaPinCode;
	}

	public void setAreaPinCode(String areaPinCode) {
		this.areaPinCode = areaPinCode;
	}

}
