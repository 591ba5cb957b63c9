/*
 * Downloads one file in the background and passes its bytes to a FileManager. Both the file URL
 * and a serialized FileManager arrive in the intent extras. The request is queued on the
 * application's Volley queue, so onHandleIntent returns at once. The response then calls
 * downloadZipAndExtract, while a network error resets the download status to DOWNLOADABLE.
 */
package com.quavodor.ncert.modules.download.controller;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.modules.download.model.data.ChapterDownloadData;
import com.quavodor.ncert.modules.download.model.manager.FileManager;
import com.quavodor.ncert.modules.download.utils.InputStreamVolleyRequest;

public class DownloadService extends IntentService {

    private static final String LOG = DownloadService.class.getName();
    /**
     * Static and shared by every instance: set when an intent is handled and cleared here only on
     * failure.
     */
    public static boolean isServiceRunning = false;

    /**
     * Both fields persist across intents, so an intent lacking an extra reuses the previous value.
     */
    private FileManager fileManager = null;
    private String url = null;

    public DownloadService() {
        super(DownloadService.class.getName());
        // Makes the system redeliver the intent if the process dies before handling finishes.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getBundleExtras(intent);
        isServiceRunning = true;
        // The download starts only when both extras have been supplied at some point.
        if (fileManager != null && url != null)
            download(url);
    }

    public void download(final String fileUrl) {
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, fileUrl,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        try {
                            fileManager.downloadZipAndExtract(response, fileUrl);
                        } catch (Exception e) {
                            Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                            isServiceRunning = false;
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        isServiceRunning = false;
                        // The second argument is the literal text "null", not a null reference.
                        fileManager.changeDownloadStatus(ChapterDownloadData.STATUS.DOWNLOADABLE, "null");
                    }
                }, null);

        Log.d(LOG, "Adding to Queue" + fileUrl + "...");
        QuavodorApplication.getInstance().addToRequestQueue(request, "requestTag");
    }

    private void getBundleExtras(Intent intent) {
        Bundle extras = null;
        if (intent != null && intent.getExtras() != null) {
            extras = intent.getExtras();
            if (extras.containsKey("FileManager")) {
                // The deserialized manager is given this service as its Context before it is used.
                fileManager = (FileManager) extras.getSerializable("FileManager");
                fileManager.setContext(this);
            }
            if (extras.containsKey("url"))
                url = extras.getString("url");
        }
    }

}
