package com.quavodor.ncert.modules.download.model.data;

import com.quavodor.ncert.application.model.data.AppData;

import java.util.Map;

/**
 * Groups chapter download entries by a string key. The map is stored exactly as passed in and is
 * null until set.
 */
public class DownloadData extends AppData {

	/**
	 * Map containing the chapter download data and its download
	 * status
	 */
	private Map<String, ChapterDownloadData> dataMap;
	
	public Map<String, ChapterDownloadData> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, ChapterDownloadData> dataMap) {
		this.dataMap = dataMap;
	}


}
