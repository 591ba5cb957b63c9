/*
 * Holds one user's profile and school details as a single ORMLite row in mn_user_profile_table,
 * keyed by the user id. The class is a plain field holder: each column-backed field has a plain
 * accessor, and there is no other logic. Fields without a columnName are stored under their own
 * Java names. The accessors that override AppData keep callers that hold only an AppData working
 * with this class's persisted id.
 */
package com.quavodor.ncert.modules.user.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.ncert.application.model.data.AppData;

/**
 * The user's profile and school, stored in mn_user_profile_table with the user id as primary key.
 * As in AccountData, the user id is declared here because ORMLite ignores AppData's fields.
 * Values come from the server as text; a JSON null arrives as the string "null".
 */
@DatabaseTable(tableName = "mn_user_profile_table")
public class UserProfileData extends AppData {

	/**
	 * id = true makes this the primary key, so the table holds at most one row per user id. A
	 * second profile with the same id addresses the existing row rather than adding one.
	 */
	@DatabaseField(id = true, columnName = "quavodorUserID")
	private int quavodorUserID;
	@DatabaseField
	private String email;
	/**
	 * The column is named "mobile", so raw queries and schema checks must use that name, not
	 * mobileNumber.
	 */
	@DatabaseField(columnName = "mobile")
	private String mobileNumber;
	/**
	 * Stored as text, so a leading plus sign or zero in the dialling code survives.
	 */
	@DatabaseField(columnName = "isd")
	private String isd;
	/**
	 * Stored under this exact spelling as its column name; renaming the field renames the column
	 * and leaves rows already written under the old name.
	 */
	@DatabaseField
	private String userPfofileImageWeblink;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String userFirstName;
	@DatabaseField
	private String userLastName;
	@DatabaseField
	private String fullName;
	@DatabaseField
	private String alternate_email;
	@DatabaseField
	private String mobileTen;
	/**
	 * An int column, unlike the text fields around it.
	 */
	@DatabaseField(columnName = "is_mobile_verified")
	private int is_mobile_verified;
	/**
	 * Kept as text like every other id here except the user id.
	 */
	@DatabaseField(columnName = "schoolId")
	private String schoolId;
	@DatabaseField
	private String schoolName;
	@DatabaseField
	private String schoolAddress;
	@DatabaseField
	private String cityId;
	@DatabaseField
	private String cityName;
	@DatabaseField
	private String stateId;
	@DatabaseField
	private String stateName;
	@DatabaseField
	private String countryId;
	@DatabaseField
	private String countryName;

	/**
	 * Because this overrides AppData's accessor, a caller typed as AppData reads the persisted
	 * column field, not a separate field in the superclass.
	 */
	@Override
	public int getQuavodorUserID() {
		return quavodorUserID;
	}

	/**
	 * Set this before saving; the primary key comes from it, and a row saved with the default 0
	 * would share a key with any other unset profile.
	 */
	@Override
	public void setQuavodorUserID(int quavodorUserID) {
		this.quavodorUserID = quavodorUserID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getIsd() {
		return isd;
	}

	public void setIsd(String isd) {
		this.isd = isd;
	}

	public void setUserPfofileImageWeblink(String userPfofileImageWeblink) {
		this.userPfofileImageWeblink = userPfofileImageWeblink;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAlternate_email() {
		return alternate_email;
	}

	public void setAlternate_email(String alternate_email) {
		this.alternate_email = alternate_email;
	}

	public String getMobileTen() {
		return mobileTen;
	}

	public void setMobileTen(String mobileTen) {
		this.mobileTen = mobileTen;
	}

	public int getIs_mobile_verified() {
		return is_mobile_verified;
	}

	public void setIs_mobile_verified(int is_mobile_verified) {
		this.is_mobile_verified = is_mobile_verified;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setSchoolAddress(String schoolAddress) {
		this.schoolAddress = schoolAddress;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

}
