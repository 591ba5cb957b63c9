/*
 * Builds requests for the user, account, Facebook-link, school and location endpoints, and sends
 * them through postData and getData from Manager, each tagged with a caller-supplied request tag.
 * It also keeps two local ORMLite tables, account data and profile data, in step through the DAOs
 * from getHelper(). It mirrors the current account in QuavodorApplication's cached AccountData.
 * Several request methods first record the login type in SharedPrefUtils. doRegister and doLogin
 * cache the submitted AccountData before any response, and saveDataOrUpdateRegisterData later
 * copies credentials from that cache, persists the merged row and clears the cache, so those calls
 * must come in that order.
 */
package com.quavodor.ncert.modules.user.model.manager;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.manager.Manager;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.constants.URLConstant;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.FB_Connect;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserManager extends Manager {

	/**
	 * Log tag passed to every MLog call in this class.
	 */
	private static final String TAG = "UserManager";

	public UserManager(ApiParser apiParser,
			OnAPIResponseListener onApiResponseListener) {
		super(apiParser, onApiResponseListener);
	}

	public UserManager() {
	}

	/**
	 * The email travels under the "username" key, and the op_code query parameter selects the
	 * forgot-password operation on the users endpoint.
	 */
	public void forgotPassword(String requestTag, String email) {
		Map<String, String> params = new HashMap<>();
		params.put("username", email);
		String forgotPasswordUrl = "https://www.learnsite.example/userapi/users?op_code=forgot_password";
		postData(forgotPasswordUrl, null, params, requestTag);
	}

	/**
	 * The login type comes from the data's own API type, unlike doLogin, which always records
	 * EMAIL. The passphrase is sent as both password and confirmpassword, and curriculumId is
	 * fixed at "1". The numeric grade id is turned into text by concatenation, so 7 becomes "7".
	 */
	public void doRegister(String reqTag, AccountData data) {
		Map<String, String> param = new HashMap<>();
		SharedPrefUtils.putUserLoginType(data.getApiType());
		param.put("email", data.getEmail());
		param.put("password", data.getPassphrase());
		param.put("confirmpassword", data.getPassphrase());
		param.put("fullname", data.getName());
		param.put("curriculumId", "1");
		param.put("gradeId", "" + data.getGradeId());
		param.put("mobile", data.getNumber());
		param.put("isd", data.getIsd());
		param.put("login", "1");
		param.put("pincode", data.getAreaPinCode());
		final String register_url = "https://www.learnsite.example/userapi/users";
		postData(register_url, null, param, reqTag);

		// The submitted data is cached as soon as the request is queued, whatever the server
		// answers, so saveDataOrUpdateRegisterData can reuse its email, passphrase, name, number
		// and ISD.
		QuavodorApplication.getInstance().setAccountData(data);
	}

	/**
	 * Returns 1 when both account and profile data are stored, otherwise 0.
	 * Clears the user when account data exists without profile data.
	 * 
	 * @return 1 if logged in, 0 otherwise
	 */
	public int isLoggedIn() {
		// Starts at 0, and the SQLException below is swallowed, so a failing query reports the
		// user as logged out.
		int isLoggedIn = 0;
		try {
			Dao<AccountData, Integer> registerDao = getHelper()
					.getRegisterDao();
			List<AccountData> accountDataList = registerDao.queryForAll();
			if (accountDataList != null && accountDataList.size() > 0) {
				Dao<UserProfileData, Integer> profileDao = getHelper()
						.getProfilerDao();
				List<UserProfileData> userProfileDataList = profileDao
						.queryForAll();
				if (userProfileDataList != null
						&& userProfileDataList.size() > 0) {
					isLoggedIn = 1;
				} else {
					QuavodorApplication.getInstance().deleteUser();
				}
			}
			MLog.e(TAG, "isUserLoggedIn" + isLoggedIn);
		} catch (SQLException e) {
		}
		return isLoggedIn;
	}

	/**
	 * Posts to the authenticate endpoint with the email as username, then caches the submitted
	 * data just as doRegister does.
	 */
	public void doLogin(String reqTag, AccountData data) {
		Map<String, String> param = new HashMap<String, String>();
		SharedPrefUtils.putUserLoginType(CommonConstant.LOGIN_API_TYPE.EMAIL);
		param.put("username", data.getEmail());
		param.put("password", data.getPassphrase());
		param.put("login", "1");
		final String login_url = "https://www.learnsite.example/userapi/users/authenticate";
		postData(login_url, null, param, reqTag);

		QuavodorApplication.getInstance().setAccountData(data);
	}

	/**
	 * The user id goes into the path, so id 42 gives ".../users/42?type=profile,school", a GET
	 * asking for profile and school sections.
	 */
	public void doUserRewardsCall(String reqTag, int quavodorUserId) {
		String rewardsUrl = "https://www.learnsite.example/userapi/users/"
				+ quavodorUserId + "?type=profile,school";
		MLog.e(TAG, "Rewards and badges url" + rewardsUrl);
		getData(rewardsUrl, null, reqTag);

	}

	/**
	 * Records FACEBOOK as the login type before fetching the current user from the "me" endpoint.
	 */
	public void meRequest(String reqTag) {
		SharedPrefUtils.putUserLoginType(CommonConstant.LOGIN_API_TYPE.FACEBOOK);
		String meUrl = "https://www.learnsite.example/userapi/users/me";
		MLog.e(TAG, "meRquestl" + meUrl);
		getData(meUrl, null, reqTag);

	}

	/**
	 * Sends only the access token with op_code=connect and, unlike the two association calls,
	 * leaves the stored login type unchanged.
	 */
	public void doFbRegisterRequest(String reqTag, FB_Connect fbdata) {
		String fb_loginUrl = "https://www.learnsite.example/userapi/thirdpartyauth/facebook?op_code=connect";
		MLog.e(TAG, "Fb connect url" + fb_loginUrl);
		Map<String, String> param = new HashMap<String, String>();
		param.put("access_token", fbdata.getAccessToken());
		postData(fb_loginUrl, null, param, reqTag);
	}

	/**
	 * Links an existing account to Facebook: method "linkAccount" sends the existing username and
	 * password together with the token and Facebook id.
	 */
	public void doFbAccountConnectMNAccount(String reqTag, FB_Connect fbdata) {
		String fb_loginUrl = "https://www.learnsite.example/userapi/thirdpartyauth/facebook?op_code=association";

		SharedPrefUtils.putUserLoginType(CommonConstant.LOGIN_API_TYPE.FACEBOOK);
		MLog.e(TAG, "Fb connect url" + fb_loginUrl);
		Map<String, String> param = new HashMap<String, String>();
		param.put("method", "linkAccount");
		param.put("access_token", fbdata.getAccessToken());
		param.put("username", fbdata.getUserName());
		param.put("password", fbdata.getPassword());
		param.put("linkedFbId", fbdata.getFbId());
		postData(fb_loginUrl, null, param, reqTag);

	}

	/**
	 * Creates a new account from Facebook with method "newConnection". Grade id and mobile number
	 * become strings by concatenation with "", while curriculumId and userType are fixed at "1".
	 */
	public void doFbRegister(String reqTag, FB_Connect fbdata) {
		SharedPrefUtils.putUserLoginType(CommonConstant.LOGIN_API_TYPE.FACEBOOK);
		String fb_loginUrl = "https://www.learnsite.example/userapi/thirdpartyauth/facebook?op_code=association";
		MLog.e(TAG, "Fb connect url" + fb_loginUrl);
		Map<String, String> param = new HashMap<String, String>();
		param.put("method", "newConnection");
		param.put("access_token", fbdata.getAccessToken());
		param.put("gradeId", fbdata.getGradeId() + "");
		param.put("curriculumId", "1");
		param.put("mobile", fbdata.getMobileNo() + "");
		param.put("userType", "1");
		param.put("pincode", fbdata.getAreaPinCode());
		postData(fb_loginUrl, null, param, reqTag);
	}

	/**
	 * Finds the stored account row whose quavodorUserID equals the logged-in id from
	 * SharedPrefUtils. It sets board and grade on the first match, saves it and refreshes the
	 * cache. With no match or on SQLException nothing changes.
	 */
	public void updateAccountData(String board, String grade) {
		int quavodorId = SharedPrefUtils.getLoggedInUser();
		AccountData oldAccount = null;
		List<AccountData> oldAccountData = null;
		try {
			oldAccountData = getHelper().getRegisterDao().queryBuilder()
					.where().eq("quavodorUserID", quavodorId).query();
			if (oldAccountData != null && oldAccountData.size() > 0) {
				oldAccount = oldAccountData.get(0);
				oldAccount.setBoard(board);
				oldAccount.setGrade(grade);
				Dao<AccountData, Integer> registerDao = getHelper()
						.getRegisterDao();
				registerDao.createOrUpdate(oldAccount);

				QuavodorApplication.getInstance()
						.setAccountData(oldAccount);
			}
		} catch (SQLException e) {
		}

	}

	/**
	 * Expects a non-null cached account; only SQLException is caught here. The incoming data keeps
	 * its own other fields but takes the five credential and contact fields from the cache. It is
	 * saved with createOrUpdate, then the cache is set to null.
	 */
	public void saveDataOrUpdateRegisterData(AccountData data) {
		try {
			AccountData savedAccountData = QuavodorApplication.getInstance()
					.getAccountData();
			data.setEmail(savedAccountData.getEmail());
			data.setPassphrase(savedAccountData.getPassphrase());
			data.setName(savedAccountData.getName());
			data.setNumber(savedAccountData.getNumber());
			data.setIsd(savedAccountData.getIsd());
			Dao<AccountData, Integer> registerDao = getHelper()
					.getRegisterDao();
			registerDao.createOrUpdate(data);

			QuavodorApplication.getInstance().setAccountData(null);

		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * createOrUpdate inserts the row when its id is new and updates it otherwise.
	 */
	public void saveDataOrUpdateProfileData(UserProfileData data) {
		try {
			Dao<UserProfileData, Integer> profileDao = getHelper()
					.getProfilerDao();
			profileDao.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the first stored account row into the cache. An empty table leaves the cache as it
	 * was.
	 */
	public void setAccountData() {
		try {
			Dao<AccountData, Integer> registerDao = getHelper()
					.getRegisterDao();
			List<AccountData> accountDataList = registerDao.queryForAll();
			if (accountDataList.size() > 0) {
				AccountData accountData = accountDataList.get(0);
				QuavodorApplication.getInstance().setAccountData(accountData);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects at least one stored profile. get(0) on an empty list throws
	 * IndexOutOfBoundsException, which this catch does not cover.
	 */
	public void setProfileData() {
		try {
			Dao<UserProfileData, Integer> profileDao = getHelper()
					.getProfilerDao();
			UserProfileData userProfileData = profileDao.queryForAll().get(0);

			QuavodorApplication.getInstance().setUserProfileData(
					userProfileData);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first stored profile, or null when the table is empty or the query fails.
	 */
	public UserProfileData getUserProfile() {
		UserProfileData profileData = null;
		try {
			Dao<UserProfileData, Integer> profileDao = getHelper()
					.getProfilerDao();
			List<UserProfileData> profileDataList = profileDao.queryForAll();
			if (profileDataList.size() > 0) {
				profileData = profileDataList.get(0);

			}
		} catch (SQLException e) {
		}
		return profileData;
	}

	/**
	 * Deletes every stored account row. The logged status is the count returned by the DAO's
	 * delete.
	 */
	public void deleteAccountData() {
		try {
			Dao<AccountData, Integer> registerDao = getHelper()
					.getRegisterDao();
			List<AccountData> accountDataList = registerDao.queryForAll();

			int status = registerDao.delete(accountDataList);

			MLog.e(TAG, "account data deleted" + status);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every stored profile row in the same way as deleteAccountData.
	 */
	public void deleteProfileData() {
		try {
			Dao<UserProfileData, Integer> profileDao = getHelper()
					.getProfilerDao();
			List<UserProfileData> userProfileDataList = profileDao
					.queryForAll();

			int status = profileDao.delete(userProfileDataList);
			MLog.e(TAG, "profile data deleted" + status);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// Posts a single profile field given as "key"/"value" in the bundle
	public void updateProfile(String requestTag, Bundle bundle) {
		// Needs a cached account, since its id goes into the URL path: id 42 posts to
		// ".../users/42" with the single bundle pair as its only parameter.
		AccountData accountData = QuavodorApplication.getInstance()
				.getAccountData();
		Map<String, String> params = new HashMap<String, String>();

		params.put(bundle.getString("key"), bundle.getString("value"));
		String userId = String.valueOf(accountData.getQuavodorUserID());
		MLog.e(TAG, "user Id" + userId);
		if (userId != null) {
			String url = "https://www.learnsite.example/userapi/users/" + userId;
			postData(url, null, params, requestTag);
		}
	}

	/**
	 * Same endpoint as the Bundle variant, but it posts the whole caller-built map as the
	 * parameters.
	 */
	public void updateProfile(String requestTag, Map<String, String> params) {
		AccountData accountData = QuavodorApplication.getInstance()
				.getAccountData();

		String userId = String.valueOf(accountData.getQuavodorUserID());
		MLog.e(TAG, "user Id" + userId);
		if (userId != null) {
			String url = "https://www.learnsite.example/userapi/users/" + userId;
			postData(url, null, params, requestTag);
		}
	}

	/**
	 * The projection parameter asks the grades endpoint for only the name and id of each grade.
	 */
	public void getGradesList(String requestTag) {
		String url = "https://www.learnsite.example/contentapi/v1/grades?projection=name,id";
		getData(url, null, requestTag);
	}

	// Changing password
	public void changePassword(String requestTag, String userId,
			String oldPassword, String newPassword, String confirmedPassword) {
		// The user id goes into the path, and op_code=change_password selects the operation. The
		// three passwords are sent as old, new and confirmed.
		String changePasswordUrl = "https://www.learnsite.example/userapi/users/"
				+ userId + "?op_code=change_password";
		Map<String, String> param = new HashMap<String, String>();
		param.put("old", oldPassword);
		param.put("new", newPassword);
		param.put("confirmed", confirmedPassword);
		postData(changePasswordUrl, null, param, requestTag);
	}

	/**
	 * Copies one named field from data onto the stored profile whose id equals the cached
	 * account's user id, then writes it back. It does nothing without a cached account or a stored
	 * profile. The grade_id, grade_name and password cases take their values from the cached
	 * account, not from data.
	 */
	public void updateUserProfileData(UserProfileData data, String fieldName) {
		AccountData accountData = QuavodorApplication.getInstance()
				.getAccountData();
		if (accountData != null) {
			UserProfileData profileData = null;
			try {
				// The profile table is looked up by primary key using the account's user id.
				profileData = getHelper().getProfilerDao().queryForId(
						(accountData.getQuavodorUserID()));
				if (profileData == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (fieldName) {
			case "username":
				profileData.setUserName(data.getUserName());
				try {
					getHelper().getProfilerDao().update(profileData);
				} catch (Exception e) {

				}
				break;
			case "first_name":
				profileData.setUserFirstName(data.getUserFirstName());
				try {
					getHelper().getProfilerDao().update(profileData);
				} catch (Exception e) {

				}
				break;
			case "last_name":
				profileData.setUserLastName(data.getUserLastName());
				try {
					getHelper().getProfilerDao().update(profileData);
				} catch (Exception e) {

				}
				break;
			case "email":
				profileData.setEmail(data.getEmail());
				try {
					getHelper().getProfilerDao().update(profileData);
				} catch (Exception e) {

				}
				break;
			case "alternate_email":
				profileData.setAlternate_email(data.getAlternate_email());
				try {
					getHelper().getProfilerDao().update(profileData);
				} catch (Exception e) {

				}
				break;
			// A new mobile number resets verification to 0. The ISD and number are also written to
			// the account table, then the cache is cleared so stale contact details are not
			// reused.
			case "mobile":
				profileData.setMobileNumber(data.getMobileNumber());
				profileData.setMobileTen(data.getMobileTen());
				profileData.setIsd(data.getIsd());
				profileData.setIs_mobile_verified(0);
				try {
					getHelper().getProfilerDao().update(profileData);

					// The UpdateBuilder changes only the isd and number columns of the account row
					// whose id equals the user id.
					UpdateBuilder<AccountData, Integer> updateBuilder = getHelper()
							.getRegisterDao().updateBuilder();
					updateBuilder.updateColumnValue("isd", data.getIsd());
					updateBuilder.updateColumnValue("number",
							data.getMobileNumber());
					updateBuilder.where()
							.idEq(accountData.getQuavodorUserID());
					updateBuilder.update();

					QuavodorApplication.getInstance().setAccountData(null);

				} catch (Exception e) {

				}
				break;
			case "school":
				profileData.setSchoolId(data.getSchoolId());
				profileData.setSchoolName(data.getSchoolName());
				try {
					getHelper().getProfilerDao().update(profileData);
				} catch (Exception e) {

				}
				break;
			case "is_mobile_verified":
				profileData.setIs_mobile_verified(data.getIs_mobile_verified());
				try {
					getHelper().getProfilerDao().update(profileData);
				} catch (Exception e) {

				}
				break;
			case "grade_id":
				try {
					// Reads the first account row matching the user id. get(0) throws
					// IndexOutOfBoundsException when none matches, and only SQLException is
					// caught.
					AccountData storedAccountData = getHelper().getRegisterDao()
							.queryBuilder().where()
							.eq("quavodorUserID",accountData.getQuavodorUserID()).
							query().get(0);
					storedAccountData.setGradeId(accountData.getGradeId());
					getHelper().getRegisterDao().update(storedAccountData);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			case "grade_name":
				try {
					AccountData storedAccountData = getHelper().getRegisterDao()
							.queryBuilder().where()
							.eq("quavodorUserID",accountData.getQuavodorUserID()).
							query().get(0);
					storedAccountData.setGrade(accountData.getGrade());
					getHelper().getRegisterDao().update(storedAccountData);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			case "password":
				try {
					AccountData storedAccountData = getHelper().getRegisterDao()
							.queryBuilder().where()
							.eq("quavodorUserID",accountData.getQuavodorUserID()).
							query().get(0);
					storedAccountData.setPassphrase(accountData.getPassphrase());
					getHelper().getRegisterDao().update(storedAccountData);
				} catch (SQLException e) {
					e.printStackTrace();
					// On failure this break skips the profile update below, so the verification
					// flag is kept only after the passphrase is saved.
					break;
				}
				// a successful password update also stores the mobile verification flag
				profileData.setIs_mobile_verified(data.getIs_mobile_verified());
				try {
					getHelper().getProfilerDao().update(profileData);
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Returns ContentValues holding "isValid" and, when invalid, a "message". The length is
	 * checked first, so "abc" gets the length message without reaching the regex. The pattern
	 * needs lowercase letters, digits, "_" or "-" first, then 4 to 20 letter or digit characters,
	 * each after at most one separator. So "abc_de" matches, while "ab..cd" and "Abcde" fail.
	 */
	public ContentValues validateUserName(String username) {
		final String USERNAME_PATTERN = "^[a-z0-9_-]+([._-]{0,1}[a-z0-9]){4,20}$";
		ContentValues contentValues = new ContentValues();
		contentValues.put("isValid", true);
		if (username.length() >= 5 && username.length() <= 20) {
			Pattern pattern = Pattern.compile(USERNAME_PATTERN);
			Matcher matcher = pattern.matcher(username);
			contentValues.put("isValid", matcher.matches());
			if (!matcher.matches()) {
				contentValues
						.put("message",
								"Invalid username. Username can contain a-z, 0-9, ., - and _ only");
			}
		} else {
			contentValues.put("isValid", false);
			contentValues
					.put("message",
							"Username should be between 5 to 20 characters");
		}
		return contentValues;
	}
	/**
	 * Fetches location details from the ip_location operation, which takes no parameters from the
	 * caller.
	 */
	public void getCurrentCountryDetail(String requestTag) {
		String url = "https://www.learnsite.example/userapi/location?op_code=ip_location&version=2";
		getData(url, null, requestTag);
	}

	/**
	 * The pincode is appended to the query string as given, without encoding.
	 */
	public void validatePinCode(String requestTag,String pincode) {
		String url = "https://www.learnsite.example/userapi/cities?op_code=validate_pincode&version=2&pincode="+pincode;
		getData(url, null, requestTag);
	}

	public void getVersionUpgradeData(String requestTag) {
		String url = "https://www.learnsite.example/mobileapi/validate_version";
		getData(url, null, requestTag);
	}
	
		/**
		 * Unlike the other updateProfile overloads, this one takes the user id from the cached
		 * UserProfileData, so that cache must be set. It posts the single key with the school id
		 * as its value.
		 */
		public void updateProfile(String requestTag, String key, String schoolId) {
			Map<String, String> params = new HashMap<>();

			params.put(key, schoolId);
			String url = "https://www.learnsite.example/userapi/users/"
					+ QuavodorApplication.getInstance().getUserProfileData()
							.getQuavodorUserID();
			postData(url, null, params, requestTag);
		}
		
		
	/**
	 * The coordinates are appended through Double's string form, so 12.97 gives "&lat=12.97" and a
	 * null Double gives "null".
	 */
	public void getNearBySchoolSearchResults(String requestTag,Double latitude,Double longitude){
		String url = "https://www.learnsite.example/schoolapi/schools?op_code=search_nearby_schools";
		url += "&lat=" +  latitude;
		url += "&long=" +  longitude;
		getData(url,null,requestTag);
	}

	/**
	 * The query text goes through Uri.encode, so spaces and "&" cannot break the URL. Mode, offset
	 * and certified are fixed at 2, 0 and 1.
	 */
	public void getSchoolSearchResults(String requestTag, String query,String countryId) {
		String url = "https://www.learnsite.example/schoolapi/search?";
		url += "&country_id=" + countryId;
		url += "&query=" + Uri.encode(query) + "&mode=2&offset=0&certified=1";
		getData(url, null, requestTag);
	}
	
	/**
	 * Posts the school's name, address and location ids to the schools endpoint to create the
	 * entry.
	 */
	public void addSchoolManually(String requestTag,String schoolName,String schoolAddress,String countryId,String stateId,String cityId) {
		Map<String, String> params = new HashMap<>();

		params.put("name", schoolName);
		params.put("address", schoolAddress);
		params.put("countryId", countryId);
		params.put("stateId", stateId);
		params.put("cityId",cityId);
		String url = "https://www.learnsite.example/schoolapi/schools/";
		postData(url, null, params, requestTag);
	}
	public void getCountriesList(String requestTag) {
		String url = URLConstant.API_USER_COUNTRIES_INFO;
		getData(url, null, requestTag);

	}
	/**
	 * Adds the country id as a query parameter to the states endpoint.
	 */
	public void getStatesList(String requestTag, int countryId) {
		String url = URLConstant.API_USER_STATES_INFO + "?country_id="+countryId;
		getData(url, null, requestTag);
	}

	/**
	 * For "India" the number is used as a state id, and for any other country as a country id.
	 * With 5 and "India" the URL ends "?state_id=5". countryName must not be null, since equals is
	 * called on it.
	 */
	public void getCitiesList(String requestTag, int countryIdOrStateId, String countryName) {
		String url;
		if (countryName.equals("India")) {
			url = URLConstant.API_USER_CITIES_INFO + "?state_id=" + countryIdOrStateId;
		}else{
			url = URLConstant.API_USER_CITIES_INFO + "?country_id=" + countryIdOrStateId;
		}
		getData(url, null, requestTag);
	}
	
	/**
	 * Sends only the logout GET with an empty map and a fixed request tag, ignoring any caller
	 * tag. The local tables are left untouched here.
	 */
	public void logout() {

		String url = "https://www.learnsite.example/mnapi/json/logout/";
		getData(url, new HashMap<String, String>(), "fb_log_out_on_error");
	
	
	}
	
		
}
