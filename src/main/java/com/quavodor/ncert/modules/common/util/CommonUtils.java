package com.quavodor.ncert.modules.common.util;

import android.app.Activity;

import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.utilities.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CommonUtils {
	
	
	// Method to cache OFFLINE tracking data to the directory
	public static void CacheTrackingOfflineData(ArrayList<LinkedHashMap<String, String>> offlineTrackedData) {

		// Folder and file names must match getOfflineTrackedList, which returns null when the file
		// is absent.
		File docsFolder = QuavodorApplication.getInstance().getApplicationContext().getDir("offlineTrackingdir",
				Activity.MODE_PRIVATE);
		File currentCacheFolder = new File(docsFolder, "offlineTracking");
		
		MLog.e("offlineTracking", "check file exists"+currentCacheFolder.exists());
		// Emptying the folder first leaves only the newest list. Earlier lists are replaced, not
		// appended.
		if (currentCacheFolder.exists() && currentCacheFolder.isDirectory()) {
			//Clear the directory
			String[] children = currentCacheFolder.list();
			for (int i = 0; i < children.length; i++) {
				(new File(currentCacheFolder, children[i])).delete();
			}

		}
		currentCacheFolder.mkdir();
		
		try {
			File cacheFile = new File(currentCacheFolder, "offlineTrackingContent");
			FileOutputStream fileOut = new FileOutputStream(cacheFile);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			// Stored with Java serialization, so changing the list or map types makes older files
			// unreadable.
			out.writeObject(offlineTrackedData);
			out.close();
		} catch (Exception e) {

		}
	}

	/**
	 * This method is responsible for getting the OFFLINE tracked data from the cache
	 * Caution : Cache would be cleared if new data are saved to it 
	 * 
	 * @return the cached list, or null if it could not be read
	 */
	public static ArrayList<LinkedHashMap<String, String>> getOfflineTrackedList() {

		//Get the updated list from the cached list
		ArrayList<LinkedHashMap<String, String>> updatedList = null;
		File docsFolder = QuavodorApplication.getInstance().getApplicationContext().getDir("offlineTrackingdir",
				Activity.MODE_PRIVATE);
		File currentCacheFolder = new File(docsFolder, "offlineTracking");
		currentCacheFolder.mkdir();
		File cacheFile = new File(currentCacheFolder, "offlineTrackingContent");

		try {
			FileInputStream fileIn = new FileInputStream(cacheFile);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			// The cast is unchecked and only verifies ArrayList. A wrong element type fails later,
			// where entries are used.
			updatedList = (ArrayList<LinkedHashMap<String, String>>) in.readObject();
			in.close();

		} catch (Exception e) {
			// A missing or unreadable file gives null, not an empty list.
			updatedList = null;
		}
		return updatedList;
	}

}
