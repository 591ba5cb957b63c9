/*
 * Holds one chapter's download state, an int meant to come from the STATUS constants and starting
 * at DOWNLOADABLE, together with that chapter's ChapterDetails list; the setters store any value
 * given without checking it.
 */
package com.quavodor.ncert.modules.download.model.data;

import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;

import java.util.ArrayList;

public class ChapterDownloadData extends AppData{
	
	/** Download status */
	private int status = STATUS.DOWNLOADABLE;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


	/**
	 * Null until setChapterData is called; the getter hands back the stored list itself.
	 */
	private ArrayList<ChapterDetails> chapterData;
	

	public ArrayList<ChapterDetails> getChapterData() {
		return chapterData;
	}

	public void setChapterData(ArrayList<ChapterDetails> chapterData) {
		this.chapterData = chapterData;
	}

	/**
	 * Interface to keep download status 
	 */
	public interface STATUS{
		/** Available for download */
		int DOWNLOADABLE = 0;
		
		/** Downloading started*/
		int DOWNLOADING = 1;
		
		/** Download completed */
		int DOWNLOADED = 2;
		
		/** Name of the file */
		public static final String FILE_FOR_CACHE = "ChapterDownloadData";
	}
}
