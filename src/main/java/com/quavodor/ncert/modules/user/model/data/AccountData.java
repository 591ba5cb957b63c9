/*
 * A holder of getters and setters, mapped column by column to the local account table. Fields
 * without @DatabaseField exist only on objects built in memory, so they come back null from a
 * read.
 */
package com.quavodor.ncert.modules.user.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.modules.constants.CommonConstant;

/**
 * The logged-in account, stored in user_account_data with the user id as primary key. ORMLite
 * ignores the fields of AppData, so the user id is declared again here and the AppData accessors
 * are overridden to use it. apiType and areaPinCode are only sent with requests and not stored.
 */
@DatabaseTable(tableName = "user_account_data")
public class AccountData extends AppData {

	/**
	 * id = true makes this the key for ORMLite lookups and updates, so the table holds at most one
	 * row per user id.
	 */
	@DatabaseField(id = true, columnName = "quavodorUserID")
	private int quavodorUserID;
	@DatabaseField
	private String email;
	@DatabaseField
	private String passphrase;
	@DatabaseField
	private String name;
	@DatabaseField(columnName = "number")
	private String number;
	@DatabaseField(columnName = "isd")
	private String isd;
	/**
	 * Primitive int columns hold 0 when never set, while the String columns hold null.
	 */
	@DatabaseField
	private int gradeId;
	@DatabaseField
	private String grade;
	@DatabaseField
	private String board;
	@DatabaseField
	private int boardId;

	/**
	 * Set on an object before a login request; it is not kept in the table.
	 */
	private CommonConstant.LOGIN_API_TYPE apiType;
	private String areaPinCode;

	/**
	 * Code that holds this object as an AppData reaches this column field, not the parent's.
	 */
	@Override
	public int getQuavodorUserID() {
		return quavodorUserID;
	}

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

	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getIsd() {
		return isd;
	}

	public void setIsd(String isd) {
		this.isd = isd;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setBoard(String board) {
		this.board = board;
	}

	public int getBoardId() {
		return boardId;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	public CommonConstant.LOGIN_API_TYPE getApiType() {
		return apiType;
	}

	public void setApiType(CommonConstant.LOGIN_API_TYPE apiType) {
		this.apiType = apiType;
	}

	public String getAreaPinCode() {
		return areaPinCode;
	}

	public void setAreaPinCode(String areaPinCode) {
		this.areaPinCode = areaPinCode;
	}

}
