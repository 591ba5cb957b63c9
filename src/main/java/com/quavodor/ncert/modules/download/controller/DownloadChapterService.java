/*
 * Downloads one chapter for offline reading. The chapter is identified by grade, textbook and
 * chapter ids taken from the intent. The questions come back through onAPIResponse, which stores
 * them under a grade_textbook_chapter key in a map held by DownloadData and serializes it through
 * DownloadChapterManager. Every img source in the question and solution HTML is then made local:
 * inline base64 images are decoded and written at once, and the others are fetched with Volley's
 * ImageLoader and saved as PNG or JPEG. Each finished image goes to onImageDownload, which swaps
 * the source for the local path and uses a shared counter to find the last one. The last one marks
 * the chapter DOWNLOADED, saves again and broadcasts the status.
 */
package com.quavodor.ncert.modules.download.controller;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.constants.URLConstant;
import com.quavodor.ncert.modules.download.model.data.ChapterDownloadData;
import com.quavodor.ncert.modules.download.model.data.DownloadData;
import com.quavodor.ncert.modules.download.model.manager.DownloadChapterManager;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;
import com.quavodor.ncert.modules.solutions.model.manager.NcertSolutionManager;
import com.quavodor.ncert.modules.solutions.model.parser.NcertSoutionParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DownloadChapterService extends IntentService implements OnAPIResponseListener {
	private static final String TAG = "DownloadChapterService";
	/**
	 * Used only to report image download failures.
	 */
	AnalyticManager analyticManager = new AnalyticManager(new AnalyticParser(),new AnalyticsResponseCallback());
	/**
	 * Maps keys like "7_12_3" (grade 7, textbook 12, chapter 3) to a chapter's download state; it
	 * stays null until onAPIResponse loads it from downloadData.
	 */
	Map<String, ChapterDownloadData> dataMap = null;
	DownloadData downloadData;
	int chapterId;
	int textBookId;
	String gradeId;
	int clickedPosition;
	/**
	 * Static, so it is shared by every instance: set true when an intent is handled and false in
	 * onDestroy.
	 */
	public static boolean isServiceRunning = false;
	public DownloadChapterService() {
		super(TAG);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Missing int extras default to 0, and a missing gradeId makes the key start with "null".
		chapterId = intent.getIntExtra("chapterId", 0);
		gradeId = intent.getStringExtra("gradeId");
		textBookId = intent.getIntExtra("textBookId", 0);
		clickedPosition = intent.getIntExtra("position",0);
		isServiceRunning = true;
		String key = gradeId + "_" + textBookId + "_" + chapterId;
		// Any exception from the constructor is swallowed, so downloadData keeps its previous
		// value.
		try {
			downloadData = new DownloadData();
		} catch(Exception ex) {
			
		}
		// A chapter already present in the map is not downloaded again.
		if(dataMap != null && dataMap.containsKey(key)) {
			stopSelf();
		} else {
			downloadHtml();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isServiceRunning = false;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// If the process is killed, the last intent is delivered again so the download restarts.
		return START_REDELIVER_INTENT;
	}
	private void downloadHtml() {

		// This service is passed as the listener, so the result comes back to onAPIResponse with
		// the tag passed below.
		NcertSolutionManager ncertSolutionManager = new NcertSolutionManager(new NcertSoutionParser(), this);
		ncertSolutionManager.getAllQuestionsInChapter("ALL_QUESTIONS_IN_CHAPTER", chapterId, textBookId);
	}
	@Override
	public void onAPIResponse(AppData appData, String requestTag) {
		MLog.e(TAG,"meggaffefg"+appData);
		// Any failure only logs, and the stopSelf at the end still runs.
		if(appData != null && appData.isSucceeded())
		{
			if(requestTag.equals("ALL_QUESTIONS_IN_CHAPTER")){
				// Assumes the data for this tag is a list of ChapterDetails; any other type throws
				// ClassCastException.
				final ArrayList<ChapterDetails> chapterDetails = (ArrayList<ChapterDetails>) appData.getData();
				final String key = gradeId+"_"+ textBookId + "_" + chapterId;
				// Reuses the stored map when there is one, and falls back to an empty map when
				// loading fails or returns null.
				try {
					if(downloadData != null ) {
						dataMap = downloadData.getDataMap() ;
					} else {
						downloadData = new DownloadData();
					}
				} catch(Exception ex) {
					downloadData = new DownloadData();
					dataMap = new HashMap<String, ChapterDownloadData>();
				}
				if(dataMap == null) {
					dataMap = new HashMap<String, ChapterDownloadData>();
				}
				final ChapterDownloadData chapterDownloadData = new ChapterDownloadData();
				final DownloadChapterManager downloadChapterManager = new DownloadChapterManager();
				// The entry is saved as DOWNLOADING first, so a stored copy reads as in progress
				// until the last image completes.
				downloadChapterManager.setDownloadStatus(chapterId, textBookId, ChapterDownloadData.STATUS.DOWNLOADING);
				chapterDownloadData.setStatus(ChapterDownloadData.STATUS.DOWNLOADING);
				chapterDownloadData.setChapterData(chapterDetails);
				dataMap.put(key, chapterDownloadData);
				downloadData.setDataMap(dataMap);
				try {
					new DownloadChapterManager().saveSerializedBeanObject(DownloadChapterService.this, key, downloadData);
				} catch(Exception e) {
					e.printStackTrace();
				}
				final ArrayList<String> imageUrls = new ArrayList<String>();
				
				// Solution images are collected before question images; a source used twice is
				// listed twice and counted twice.
				for(int i = 0; i< dataMap.get(key).getChapterData().size(); i++){
					imageUrls.addAll(parseImageTag( dataMap.get(key).getChapterData().get(i).getSolutionHtml()));
				}
				for(int i = 0; i< dataMap.get(key).getChapterData().size(); i++){
					imageUrls.addAll(parseImageTag( dataMap.get(key).getChapterData().get(i).getQuestionHtml()));
				}
				
				// A one-element array so the anonymous listeners can increment the same counter.
				final int[] handledImages= new int[1]; 
				MLog.e(TAG, "Document tag finished images sizes" + imageUrls.size());
				// With no images the chapter is marked DOWNLOADED at once, without a second save.
				if(imageUrls.size() > 0)
				{
					for(int i = 0 ; i < imageUrls.size(); i++)
					{
						final String fileName = imageUrls.get(i);
						// Inline images are decoded synchronously, and the counter is raised
						// before onImageDownload so that its completion check sees this image.
						if(fileName.contains("base64"))
						{
							// The timestamp plus loop index gives each inline image a distinct
							// file name within one pass.
							String path = dataURLToImage(fileName, System.currentTimeMillis() + "_" + i);
							++handledImages[0];
							onImageDownload(fileName, key, path, imageUrls, downloadChapterManager, handledImages);
						}
						else {
							// Relative sources get IMG_DOMAIN_NAME prepended, and spaces become
							// %20: "/img/a b.png" is requested as IMG_DOMAIN_NAME +
							// "/img/a%20b.png".
							QuavodorApplication.getInstance().getImageLoader()
							.get((fileName.contains("http") ? fileName : URLConstant.IMG_DOMAIN_NAME + fileName).replace(" ", "%20"), new ImageLoader.ImageListener() {
								@Override
								public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
									Bitmap bitmap = response.getBitmap();
									// Volley's ImageLoader can call onResponse with a null bitmap
									// before the network result arrives; skipping it keeps each
									// image from being counted twice.
									if (bitmap != null) {
										String path = saveBitmapInSDCard(bitmap, fileName);
										++handledImages[0];
										// When saving fails the HTML keeps the original URL.
										onImageDownload(fileName, key, path.equals("failed") ? fileName : path, imageUrls, downloadChapterManager, handledImages);
									}
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									++handledImages[0];
									// The image stays remote; the last image to finish still saves the chapter.
									onImageDownload(fileName, key, fileName, imageUrls, downloadChapterManager, handledImages);
									error.printStackTrace();
									MLog.e(TAG, "downloading images in Images" + error.getMessage());
									analyticManager.trackUserActivity("Chapter List Screen", String.valueOf(chapterId), null, "CRASH", true, "1002", "Image Download fail - Grade Id: " + gradeId + ", TextbookId: " + textBookId + ", ChapterId: " + chapterId);
								}
							});
						}
					}
				} else {
					downloadChapterManager.setDownloadStatus(chapterId, textBookId, ChapterDownloadData.STATUS.DOWNLOADED);
					changeDownloadStatus(ChapterDownloadData.STATUS.DOWNLOADED);
				}
			}
		}
		else{
			MLog.e(TAG,"exception comes"+(appData != null ? appData.getErrorMessage() : null));
		}
		stopSelf();
	}
	
	/**
	 * Rewrites only the first solution HTML and the first question HTML that contain fileName,
	 * replacing every occurrence within each. When the counter equals the number of collected
	 * sources, it finalises the chapter.
	 */
	public void onImageDownload(String fileName, String key,String path , ArrayList<String> imageUrls, final  DownloadChapterManager downloadChapterManager, int[] handledImages)
	{
		for(int i = 0; i < dataMap.get(key).getChapterData().size() ; i++)
		{
			String html = dataMap.get(key).getChapterData().get(i).getSolutionHtml();
			if(html.contains(fileName))
			{
				html = html.replace(fileName, path);
				dataMap.get(key).getChapterData().get(i).setSolutionHtml(html);
				break;
			}
		}
		for(int i = 0; i < dataMap.get(key).getChapterData().size() ; i++)
		{
			String html = dataMap.get(key).getChapterData().get(i).getQuestionHtml();
			if(html.contains(fileName))
			{
				html = html.replace(fileName, path);
				dataMap.get(key).getChapterData().get(i).setQuestionHtml(html);
				break;
			}
		}
		// With 5 collected sources, only the call that raises the counter to 5 saves the chapter
		// as DOWNLOADED.
		if(handledImages[0] == imageUrls.size() )
		{
			downloadChapterManager.setDownloadStatus(chapterId, textBookId, ChapterDownloadData.STATUS.DOWNLOADED);
			dataMap.get(key).setStatus(ChapterDownloadData.STATUS.DOWNLOADED);
			downloadData.setDataMap(dataMap);
			try {
				new DownloadChapterManager().saveSerializedBeanObject(DownloadChapterService.this, key, downloadData);
				changeDownloadStatus(ChapterDownloadData.STATUS.DOWNLOADED);
				MLog.e(TAG, "textbook data saved");
			} catch(Exception e) {
				// If the final save throws, the chapter reverts to DOWNLOADABLE and receivers are
				// told so.
				downloadChapterManager.setDownloadStatus(chapterId, textBookId, ChapterDownloadData.STATUS.DOWNLOADABLE);
				changeDownloadStatus(ChapterDownloadData.STATUS.DOWNLOADABLE);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers in this app that are registered for
	 * this action receive the new status and the ids of the item that was tapped.
	 */
	private void changeDownloadStatus(int status){
		Intent intent = new Intent();
		intent.putExtra("downloadstatus", status);
		intent.putExtra("sendChapterId", chapterId);
		intent.putExtra("sendTextbookid", textBookId);
		intent.putExtra("sendgradeId", gradeId);
		intent.putExtra("clickedIndex",clickedPosition);
		intent.setAction("com.meritnaton.ACTION_CHANGE_DOWNLOAD");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	     
	/**
	 * The text after the last dot is the extension. For "/img/pic.png" the extension is "png" and
	 * the base name is "/img/pic", which getFile turns into "_pic". PNG is used for png and gif,
	 * and JPEG for anything else. Any exception while compressing or closing returns "failed"
	 * instead of a path.
	 */
	private String saveBitmapInSDCard(Bitmap bitmap, String fileName) {

		FileOutputStream fos = null;
		String path = "failed";
		File file = null;
		String[] fileNames = fileName.split("\\.");
		String extension = fileNames[fileNames.length-1];
		String baseName = fileName.replace("."+extension, "");
		try {
			file = getFile(baseName);
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("gif") ){
				bitmap.compress(Bitmap.CompressFormat.PNG, 95, fos); 
			}
			else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos); 
			}
			fos.close();
		} catch (Exception e) {
			return path;
		}
		path = "file:///"+file.getAbsolutePath();
		return path;
	}
	
	/**
	 * Files go into a folder named after the package on external storage, created if absent. Only
	 * the last path segment is kept, with "%" and spaces turned into "_" and a leading "_" added,
	 * so "/img/a%20b" becomes "_a_20b".
	 */
	private File getFile(String fileName) {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName(); 
		File rootDir = new File(root); 
		if (!rootDir.exists()) rootDir.mkdir(); 
		
		String[] fileNames = fileName.split(File.separator);
		fileName = fileNames[fileNames.length-1].replaceAll("%", "_").replaceAll(" ", "_");
		return new File(rootDir,"_"+fileName);
	}
	@Override
	public void onInternalServerError(String message, String requestTag) {
		MLog.e(TAG,"onInternalServerError"+message);
		DownloadChapterManager downloadChapterManager = new DownloadChapterManager();
		downloadChapterManager.setDownloadStatus(chapterId, textBookId, ChapterDownloadData.STATUS.DOWNLOADABLE);
		stopSelf();
	}
	@Override
	public void onAPIParsingException(JSONException e, String requestTag) {
		Toast.makeText(DownloadChapterService.this, " Downloading failed", Toast.LENGTH_LONG).show();
		changeDownloadStatus(ChapterDownloadData.STATUS.DOWNLOADABLE);
		MLog.e(TAG,"onAPIParsingException");
		stopSelf();
	}
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		MLog.e(TAG,"task is removed");
		super.onTaskRemoved(rootIntent);
	}
	
	/**
	 * Keeps, in document order, the src of every img element except those whose src contains
	 * "ckeditor"; all three branches add the value unchanged. Empty HTML yields an empty list.
	 */
	public ArrayList<String> parseImageTag(String html) {
		ArrayList<String> imageUrls = new ArrayList<String>();
		Document document = Jsoup.parse(html);
		Elements media = document.select("[src]");
		for (Element element : media) {
            if (element.tagName().equals("img")) {
            	if (element.attr("src").contains("ckeditor"))continue;
               if(element.attr("src").contains("http")){
            	   imageUrls.add(element.attr("src"));
               }
               else if (element.attr("src").contains("base64")) {
            	   imageUrls.add(element.attr("src"));
               }
               else {
            	   imageUrls.add(element.attr("src"));
               }
            }
        }
		return imageUrls;
	}
	
	/**
	 * Decodes the text after "base64," and writes it to a file from getFile. A write failure is
	 * only printed, and the file URL is returned either way.
	 */
	public String dataURLToImage(String dataURL, String imageName) {
		String base64 = "base64,";
		int idx = dataURL.indexOf(base64) + base64.length();

		byte[] bytes = decode(dataURL.substring(idx).toCharArray());
		FileOutputStream outputStream = null;
		File f = getFile(imageName);
		try {
			outputStream = new FileOutputStream(f);
			outputStream.write(bytes);
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "file:///" + f.getAbsolutePath();
	}
	
	/**
	 * The input length must be a multiple of 4. Trailing '=' are dropped before sizing the output.
	 * For 8 characters ending in "==", iLen is 6 and oLen is 4: the first group fills 3 bytes, and
	 * the second group pads its missing characters with 'A' (value 0) and writes just one byte.
	 */
	public byte[] decode(char[] ibuf) {
		int iLen = ibuf.length;
		if (iLen % 4 != 0) {
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}
		while (iLen > 0 && ibuf[iLen - 1] == '=') {
			iLen--;
		}
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = 0;
		int op = 0;
		while (ip < iLen) {
			int i0 = ibuf[ip++];
			int i1 = ibuf[ip++];
			int i2 = ip < iLen ? ibuf[ip++] : 'A';
			int i3 = ip < iLen ? ibuf[ip++] : 'A';
			// Characters above 127 would index outside the 128-entry table.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}
			int b0 = charToNibble[i0];
			int b1 = charToNibble[i1];
			int b2 = charToNibble[i2];
			int b3 = charToNibble[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}
			// Four 6-bit values are packed into three bytes: the 24 bits are split 8, 8, 8.
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			if (op < oLen) {
				out[op++] = (byte) o1;
			}
			if (op < oLen) {
				out[op++] = (byte) o2;
			}
		}
		return out;
	}

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static char[] nibbleToChar = new char[64];
	static {
		// Fills positions 0–25 with A–Z, 26–51 with a–z, 52–61 with 0–9, 62 with '+' and 63 with
		// '/'.
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			nibbleToChar[i++] = c;
		}
		for (char c = 'a'; c <= 'z'; c++) {
			nibbleToChar[i++] = c;
		}
		for (char c = '0'; c <= '9'; c++) {
			nibbleToChar[i++] = c;
		}
		nibbleToChar[i++] = '+';
		nibbleToChar[i++] = '/';
	}

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static byte[] charToNibble = new byte[128];
	static {
		// Every character outside the alphabet, '=' included, maps to -1, which decode rejects.
		for (int i = 0; i < charToNibble.length; i++) {
			charToNibble[i] = -1;
		}

		// This block runs after the one filling nibbleToChar because static initialisers run in
		// textual order; the reverse order would map every slot to 0.
		for (int i = 0; i < 64; i++) {
			charToNibble[nibbleToChar[i]] = (byte) i;
		}
	}
}
