/*
 * Reads and writes the download flag kept on ChapterList rows, through the ORMLite chapter-list
 * DAO that the application's helper supplies. Both methods look the row up by its id and
 * textBookId columns and act only on the first match.
 */
package com.quavodor.ncert.modules.download.model.manager;

import com.j256.ormlite.dao.Dao;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.model.manager.Manager;
import com.quavodor.ncert.application.model.parser.ApiParser;
import com.quavodor.ncert.modules.solutions.model.data.ChapterList;

import java.sql.SQLException;
import java.util.List;

public class DownloadChapterManager extends Manager{

	public DownloadChapterManager(ApiParser apiParser,
			OnAPIResponseListener onApiResponseListener) {
		super(apiParser, onApiResponseListener);
	}
	
	public DownloadChapterManager() {
	}

	public DownloadChapterManager(Dao serviceDao) {
		super(serviceDao);
	}
	
	/**
	 * Returns the count from the DAO's update: 1 or more when the row was found and saved, 0 when
	 * no row matched or a SQLException was thrown and printed.
	 */
	public int setDownloadStatus(int chapterId, int textBookId, int downloadStatus) {
		int updatedRows =0 ;
		try {
			List<ChapterList> chapterData = QuavodorApplication.getInstance().getHelper().getChapterlistDao().queryBuilder().where().eq("id", chapterId).and()
					.eq("textBookId", textBookId).query();
			if(chapterData != null && chapterData.size() > 0) {
				ChapterList chapter = chapterData.get(0);
				chapter.setIsChapterDownloaded(downloadStatus);
				updatedRows =  QuavodorApplication.getInstance().getHelper().getChapterlistDao().update(chapter);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return updatedRows;
	}
	
	/**
	 * Returns 0, the DOWNLOADABLE value, both when no row matches and when the query fails, so a
	 * caller sees those cases the same as a stored 0.
	 */
	public int getDownloadStatus(int chapterId, int textBookId) {
		int status = 0;
		try {
			List<ChapterList> chapterData = QuavodorApplication.getInstance().getHelper().getChapterlistDao().queryBuilder().where().eq("id", chapterId).and()
					.eq("textBookId", textBookId).query();
			if(chapterData != null && chapterData.size() > 0) {
				ChapterList chapter = chapterData.get(0);
				status = chapter.getIsChapterDownloaded();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
}
