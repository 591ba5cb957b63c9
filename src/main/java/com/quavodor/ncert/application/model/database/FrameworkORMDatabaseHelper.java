package com.quavodor.ncert.application.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.modules.solutions.model.data.ChapterList;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.user.model.data.AccountData;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;

import java.sql.SQLException;

public class FrameworkORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "quavodor_ncert-db";
	/**
	 * Raising this number needs a matching case in onUpgrade. Fresh installs skip onUpgrade, so
	 * new columns must also exist in the entity classes that onCreate uses.
	 */
	private static final int DATABASE_VERSION = 5;

	// the DAO object we use to access the AccountData table
	private Dao<AccountData, Integer> registerDao = null;
	private Dao<UserProfileData, Integer> userProfileDao = null;
	private Dao<TextBookData, Integer> textbookDao = null;
	private Dao<ChapterList, Integer> chapterListDao = null;


	public FrameworkORMDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * This is called when the database is first created. Usually you should call
	 * createTable statements here to create the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// A failure here is rethrown, so the database is never left half created without notice.
		try {
			TableUtils.createTableIfNotExists(connectionSource, AccountData.class);
			TableUtils.createTableIfNotExists(connectionSource, UserProfileData.class);
			TableUtils.createTableIfNotExists(connectionSource, TextBookData.class);
			TableUtils.createTableIfNotExists(connectionSource, ChapterList.class);

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(FrameworkORMDatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust the
	 * various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// each case falls through so that all later upgrade steps are applied too
		switch (oldVersion) {
			// Each step only prints its SQLException and carries on, so the steps after it still
			// run. A step that fails leaves its column missing.
			case 1:
				try {
					getProfilerDao().executeRaw("ALTER TABLE `mn_user_profile_table` ADD COLUMN schoolId STRING;");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			case 2:
				try {
					getProfilerDao().executeRaw("ALTER TABLE `mn_user_profile_table` ADD COLUMN is_mobile_verified INTEGER;");
					getProfilerDao().executeRaw("ALTER TABLE `mn_user_profile_table` ADD COLUMN mobile STRING;");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			case 3:
				try {
					getRegisterDao().executeRaw("ALTER TABLE `user_account_data` ADD COLUMN isd STRING;");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			// Runs after the isd column is added: it copies the isd of the stored account into the
			// profile row whose id equals that account's user id. Nothing is copied when no
			// account is stored.
			case 4:
				try {
					getProfilerDao().executeRaw("ALTER TABLE `mn_user_profile_table` ADD COLUMN isd STRING;");
					AccountData accountData = QuavodorApplication.getInstance().getAccountData();
					if (accountData != null) {
						UpdateBuilder<UserProfileData, Integer> updateBuilder = getProfilerDao().updateBuilder();
						updateBuilder.updateColumnValue("isd", accountData.getIsd());
						updateBuilder.where().idEq(accountData.getQuavodorUserID());
						updateBuilder.update();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Returns the Database Access Object (DAO) for our AccountData class. It will create it or just give the cached
	 * value.
	 */
	public Dao<AccountData, Integer> getRegisterDao() throws SQLException {
		// Each DAO is created on first use and then reused for the life of this helper.
		if (registerDao == null) {
			registerDao = getDao(AccountData.class);
		}
		return registerDao;
	}

	public Dao<UserProfileData, Integer> getProfilerDao() throws SQLException {
		if (userProfileDao == null) {
			userProfileDao = getDao(UserProfileData.class);
		}
		return userProfileDao;
	}

	public Dao<TextBookData, Integer> getTextbookdDao() throws SQLException {
		if (textbookDao == null) {
			textbookDao = getDao(TextBookData.class);
		}
		return textbookDao;
	}

	public Dao<ChapterList,Integer> getChapterlistDao() throws SQLException {
		if (chapterListDao == null) {
			chapterListDao = getDao(ChapterList.class);
		}
		return chapterListDao;
	}

	/**
	 * Close the database connections.
	 */
	@Override
	public void close() {
		super.close();
	}
}
