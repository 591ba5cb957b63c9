/*
 * Contract for writing an AppData to a file path, reading it back, with IOException on failure,
 * and deleting the file with a boolean result.
 */
package com.quavodor.ncert.application.model.manager;

import android.content.Context;

import com.quavodor.ncert.application.model.data.AppData;

import java.io.IOException;

public interface SerializeAndDeserializePOJORules {

	AppData getDeSerializedBeanObject(Context context, String filePath) throws IOException;

	void saveSerializedBeanObject(Context context, String filePath, AppData appData) throws IOException;

	boolean cleanSerializedFile(Context context, String filePath);

}
