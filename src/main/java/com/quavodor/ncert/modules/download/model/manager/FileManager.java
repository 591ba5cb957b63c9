/*
 * Keeps chapter content on external storage as root/textbookId/chapterId/chapterName. downloadFile
 * records the chapter and passes the URL and this instance in a Bundle to DownloadService;
 * downloadZipAndExtract takes zip bytes with that URL, extracts each file, calls
 * CryptoUtils.encryptFile on it, saves the status through DownloadChapterManager and announces it
 * by local broadcast. getJson and readJsonFile decrypt a "*.json.encrypted" file into a
 * ".decrypted" copy and read it, while writeJson rewrites the plain ".json", encrypts it and
 * empties the plain file. Image URLs from parseImageTag map to JPEG files under chapterName/img
 * through one shared name normalisation.
 */
package com.quavodor.ncert.modules.download.model.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.manager.Manager;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.download.controller.DownloadService;
import com.quavodor.ncert.modules.download.model.data.ChapterDownloadData;
import com.quavodor.ncert.modules.download.utils.CryptoException;
import com.quavodor.ncert.modules.download.utils.CryptoUtils;
import com.quavodor.ncert.modules.solutions.model.manager.NcertSolutionManager;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Serializable so downloadFile can place the instance in a Bundle; the chapter ids and paths go
 * along, the transient context does not.
 */
public class FileManager extends Manager implements Serializable{

	private static final String LOG = "FileManager";
	private static final String ENCRYPT_EXTENSION = ".encrypted";
	private static final String DECRYPT_EXTENSION = ".decrypted";
	/**
	 * Relative to the external storage root; the package-private constructor replaces it, moving
	 * every path this class builds.
	 */
	private String rootDirName = "/mn_offline_ncert/tb_solutions";
	/**
	 * Grows by one separator and name for every folder mkDirs creates, across all calls on this
	 * instance.
	 */
	StringBuilder innerMostFolderPath = new StringBuilder();
	/**
	 * Set by downloadFile and read later by changeDownloadStatus and by the status updates and
	 * cleanup in downloadZipAndExtract, which describe the chapter passed to downloadFile.
	 */
	int chapterId, textBookId, clickedPosition;
	String gradeId;
	/** Not serialized: the service's copy of this instance gets the service as its context. */
	transient Context contxt;

	/**
	 * File type constants
	 */
	public interface FileType {
		String TEXT = ".txt";
		String JSON = ".json";
	}
	
	public FileManager() {
		super();
	}

	FileManager(String rootDirName) {
		this.rootDirName = rootDirName;
	}

	/**
	 * Called by the methods that build chapter paths, so each of them first creates the root
	 * folder when it is missing.
	 */
	public File getRootDir() {
		File rootDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + rootDirName);
		if (!rootDir.exists())
			rootDir.mkdirs();
		MLog.d(LOG, "FileManager path \t" +rootDir.getPath());
		return rootDir;
	}

	/**
	 * The ids are stored before this instance goes into the Bundle, so the copy handed to
	 * DownloadService carries them; context must be a BaseActivity or the cast throws, and it is
	 * kept in contxt only for this instance.
	 */
	public void downloadFile(Context context, String urlToDownload, int ChapterId,
			int TextBookId, String GradeId, int Position) {
		chapterId = ChapterId;
		textBookId = TextBookId;
		gradeId = GradeId;
		clickedPosition = Position;
		Bundle bundle = new Bundle();
		bundle.putSerializable("url", urlToDownload);
		bundle.putSerializable("FileManager", this);
		((BaseActivity) context).startService(DownloadService.class, bundle);
		contxt = context;
	}

	public void setContext(Context context) {
		contxt = context;
	}

	/**
	 * Creates every name except the last as nested folders under parent: for {"a","b","x.json"}
	 * from offset 0 it makes parent/a and parent/a/b, appends "/a/b" to innerMostFolderPath and
	 * stops at offset 2. offset must not exceed dirNames.length-1, and an empty array throws on
	 * dirNames[0].
	 */
	public void mkDirs(File parent, String[] dirNames, int offset) {
		if (offset != (dirNames.length-1) ) {
			File currDir;

			innerMostFolderPath.append(File.separator + dirNames[offset]);
			currDir = new File(parent, dirNames[offset]);
			currDir.mkdir();
			mkDirs(currDir, dirNames, offset+1);
		}
	}

	/**
	 * Get directory, built from the textbook and chapter ids of the file url,
	 * in which the downloaded files shall be unzipped
	 * 
	 * @param fileUrl
	 *            File Url in String format
	 */
	public String getDirectoriesName(String fileUrl) {

		// Takes the text after the last '/' and splits it on '='; pieces 2 and 3, cut at the first
		// '&', are the textbook and chapter ids. For "list?a=1&tb=42&ch=7&x=y" the pieces are
		// "list?a", "1&tb", "42&ch", "7&x", "y", giving 42 and 7 and the folder
		// root/42/7/textbooksolution. Fewer than three '=' there throws
		// ArrayIndexOutOfBoundsException.
		int fileNamePositionIndex = fileUrl.lastIndexOf('/');

		String[] separatedString = fileUrl.substring(fileNamePositionIndex + 1).split("=");
		String textbookId = separatedString[2].split("&")[0];
		String chapterId  = separatedString[3].split("&")[0];
		String chaptername = "textbooksolution";

		String dirPath = getRootDir()+ File.separator +textbookId + File.separator +chapterId + File.separator + chaptername;
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}


		return file.getPath();
	}
	
	
	/**
	 * contxt must be set, by downloadFile or setContext, before this runs. Receivers get the
	 * status plus the chapter, textbook, grade and click position stored by downloadFile.
	 */
	public void changeDownloadStatus(int downloadStatus, String noDownloadAvailable) {
		Intent intent= new Intent();
		intent.putExtra("downloadstatus", downloadStatus);
		intent.putExtra("sendChapterId", chapterId);
		intent.putExtra("sendTextbookid", textBookId);
		intent.putExtra("sendgradeId", gradeId);
		intent.putExtra("noDownloadAvailable", noDownloadAvailable);
		intent.putExtra("clickedIndex", clickedPosition);
		intent.setAction("com.meritnaton.ACTION_CHANGE_DOWNLOAD");
		LocalBroadcastManager.getInstance(contxt).sendBroadcast(intent);
	}

	/**
	 * Unzip the file into the chapter folder
	 * 
	 * @param response
	 *            byte array of zipped files
	 * @param fileUrl
	 *            File Url from which the folder to save the files is derived.
	 */
	public void downloadZipAndExtract(byte[] response, String fileUrl) {
		
		String baseFolderath = getDirectoriesName(fileUrl);
		if (baseFolderath == null) {
			return;
		}
		// Entries are checked against the chapter folder, the parent of textbooksolution, because
		// names without "img" are joined to the base path with no separator and so land beside it
		// unless they start with one, e.g. "data.json" becomes .../7/textbooksolutiondata.json.
		File chapterFolder = new File(baseFolderath).getParentFile();
		if (chapterFolder == null) {
			chapterFolder = new File(baseFolderath);
		}
		
		try {

			int size;
			ZipInputStream zis = null;
			ZipEntry zipEntry;
			zis = new ZipInputStream(new ByteArrayInputStream(response));
			zipEntry = zis.getNextEntry();
			 // An archive with no entries counts as nothing to download: the stored status and the
			 // broadcast go back to DOWNLOADABLE with noDownloadAvailable "true", and the chapter
			 // folder and its question data are removed.
			 if (zipEntry == null) 
			 { zis.close();
			 	  DownloadService.isServiceRunning = false;
			 	  changeDownloadStatus(ChapterDownloadData.STATUS.DOWNLOADABLE, "true");
			 	  deleteTextbook(textBookId, chapterId);
			 	 NcertSolutionManager ncertSolutionManager = new NcertSolutionManager();
			 	 ncertSolutionManager.deleteChapterQuestionData(Integer.valueOf(gradeId),textBookId,chapterId,contxt);
			 	  
			 	 DownloadChapterManager downloadChapterManager = new DownloadChapterManager();
			 	 downloadChapterManager.setDownloadStatus(chapterId, textBookId, ChapterDownloadData.STATUS.DOWNLOADABLE);
				  return;
			 } 
			while (zipEntry != null) {

				Log.d(LOG, "Extracting: " + zipEntry.getName() + "...");
				
				String entryPath;
				if(zipEntry.getName().contains("img")){
					 entryPath = baseFolderath + File.separator  + zipEntry.getName();
				}else{
					 entryPath = baseFolderath + zipEntry.getName();
				}
				
				File entryFile = new File(entryPath);
				
				// Entries whose canonical path falls outside the chapter folder, such as names
				// climbing out with "..", are skipped without being written.
				if (!isInsideDir(chapterFolder, entryFile)) {
					Log.d(LOG, "Skipping entry outside the chapter folder: " + zipEntry.getName());
					zis.closeEntry();
					zipEntry = zis.getNextEntry();
					continue;
				}
				
				// A file left by an earlier download is removed before the new content is written;
				// delete fails on a non-empty folder, which is then kept.
				if (entryFile.exists()) {
					Log.d(LOG, "The Entry already exits!, so deleting..");
					entryFile.delete();
				}

				if (!zipEntry.isDirectory()) {
					Log.d(LOG, "The Entry is a file..");
					FileOutputStream fileOutputStream = new FileOutputStream(
							entryPath);
					BufferedOutputStream bufferOutStream = new BufferedOutputStream(
							fileOutputStream, 2048);
					byte data[] = new byte[2048];
					// Copies the entry in 2048-byte chunks until read returns -1 at the end of the
					// current entry, not of the whole archive.
					while ((size = zis.read(data, 0, 2048)) != -1)
						bufferOutStream.write(data, 0, size);
					bufferOutStream.flush();
					bufferOutStream.close();

					/** Encrypt the extracted file*/
					
					CryptoUtils.encryptFile(entryPath);
				
					
				} else {

					Log.d(LOG, "The Entry is a directory..");
					entryFile.mkdirs();
				}

				zis.closeEntry();
				zipEntry = zis.getNextEntry();
			}

			zis.close();
			
			// noDownloadAvailable is sent as the string "null".
			changeDownloadStatus(ChapterDownloadData.STATUS.DOWNLOADED, "null");
			DownloadService.isServiceRunning = false;
			DownloadChapterManager downloadChapterManager = new DownloadChapterManager();
			downloadChapterManager.setDownloadStatus(chapterId, textBookId, ChapterDownloadData.STATUS.DOWNLOADED);
			

		} catch (Exception e) {
			
			// Any failure, including a non-numeric gradeId, resets the stored status, removes the
			// files already extracted, clears the running flag and broadcasts DOWNLOADABLE.
			DownloadChapterManager downloadChapterManager = new DownloadChapterManager();
			downloadChapterManager.setDownloadStatus(chapterId, textBookId, ChapterDownloadData.STATUS.DOWNLOADABLE);
			deleteTextbook(textBookId, chapterId);
			DownloadService.isServiceRunning = false;
			changeDownloadStatus(ChapterDownloadData.STATUS.DOWNLOADABLE, "null");
		}
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * keeps a sibling with a longer name from matching: with dir /r/7, /r/70/a gives false while
	 * /r/7/a gives true.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	/** Check directory is exists or not*/
	public boolean isDirExists(int textbookId,int chapterId,String chapterName)
    {
        String directoryPath = getRootDir().getPath()+File.separator + String.valueOf(textbookId) + File.separator + String.valueOf(chapterId)+File.separator + chapterName;  
        return new File(directoryPath).isDirectory();
    }
	
	  /**
	   * Removes the whole chapter folder root/textbookId/chapterId, including every chapterName
	   * folder under it; returns true when it was already absent.
	   */
	  public boolean deleteTextbook(int textbookId, int chapterId)
	    {
	        String path =getRootDir().getPath()+File.separator + String.valueOf(textbookId) + File.separator + String.valueOf(chapterId);
	        
	    	File f = new File(path);
	        
	        return removeDirectory(f);
	    }

	/**
	 * Returns true for a missing path and false for null. A folder is emptied depth first and then
	 * deleted; the first child that cannot be removed stops the walk with false, leaving the
	 * remaining children. An existing plain file is left in place and gives false.
	 */
	public boolean removeDirectory(File f)
    {
        boolean res = false;
        if(null!=f)
        {
            if(!f.exists())
                res=true;
            else if(f.isDirectory())
            {
                String[] deleteList = f.list();
                if(null!=deleteList)
                {
                    for(int i=0; i< deleteList.length; i++)
                    {
                        File subFile = new File(f,deleteList[i]);
                        boolean sRes=false;
                        if(subFile.isDirectory())
                            sRes = removeDirectory(subFile);
                        else
                        	sRes = subFile.delete();
                        if(sRes)
                            res = true;
                        else
                            return false;
                    }
                }
                res= f.delete();
            }    
        }
        return res;
    }

	/** Get Json string from encrypted json file */
	public String getJson(int textbookId,int chapterId,String chapterName)
	{
		// Returns the text of the first "*.json.encrypted" file in listFiles order, which the
		// platform does not define, or null when the folder or such a file is absent.
		if(isDirExists(textbookId, chapterId, chapterName))
		{	
			String directoryPath = getRootDir().getPath()+File.separator + String.valueOf(textbookId) + File.separator + String.valueOf(chapterId)+File.separator + chapterName;  
			File file= new File(directoryPath);
			String fileType = ".json.encrypted";

			File[] listFile = file.listFiles();

			if(null != listFile)
			{    
				for (File files : listFile) {     
					if(files.exists() && files.isFile() && null!=files.getPath()) {

						if(files.getName().endsWith(fileType)) {
							return readJsonFile(files.getPath()).toString();
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches by name suffix, so ".json" finds a.json but not a.json.encrypted; with several
	 * matches the first in listFiles order wins. Null when the folder or a match is absent.
	 */
	public String getFilePath(int textbookId,int chapterId,String chapterName, String fileType)
	{
	    String directoryPath =null;	
	    	 
		if(isDirExists(textbookId, chapterId, chapterName))
		{	
			directoryPath = 	getRootDir().getPath()+File.separator + String.valueOf(textbookId) + File.separator + String.valueOf(chapterId)+File.separator + chapterName;  
			File file= new File(directoryPath);
			
			File[] listFile = file.listFiles();

			if(null != listFile)
			{    
				for (File files : listFile) 
				{     
					if(files.getName().endsWith(fileType))
					{
						return files.getPath();
                    }
				}
				
			}
		}
		return null;
	}
	
	
	

	/**
	 * Decrypts first, then reads fileToParse plus ".decrypted", e.g. a.json.encrypted.decrypted,
	 * appending a newline after every line. If the name lacks ".encrypted" or decryption fails,
	 * the read uses whatever copy is already there, or returns an empty builder after a printed
	 * stack trace when there is none.
	 */
	public StringBuilder readJsonFile(String fileToParse) {
		StringBuilder json = new StringBuilder();
		decryptFile(fileToParse);
		
		
		File decryptedFile = new File(fileToParse + DECRYPT_EXTENSION);
		
		FileInputStream fis = null;
		Scanner scanner = null;
		try {
			fis = new FileInputStream(decryptedFile);
			scanner = new Scanner(fis, "UTF-8");
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				json.append(line + "\n");
			}
			if (scanner.ioException() != null) {
				throw scanner.ioException();
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (scanner != null)
				scanner.close();
		}
		return json;
	}

	/**
	 * Names already ending in ".encrypted" are left alone. Otherwise the file is encrypted into
	 * name + ".encrypted" and the original is then truncated to zero length, not deleted; on
	 * CryptoException the original stays as written.
	 */
	public void encryptFile(String fileToencrypt)
	{
			MLog.d("mkppath", fileToencrypt);
			if(!fileToencrypt.endsWith(ENCRYPT_EXTENSION))
			{
				File uncryptedFilePath = new File(fileToencrypt);
				File encryptedFilePath = new File(fileToencrypt+ENCRYPT_EXTENSION);
				try {
					CryptoUtils.encrypt("CHANGE_ME_KEY_16", uncryptedFilePath, encryptedFilePath);
					clearFile(uncryptedFilePath);
				} catch (CryptoException e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * Acts only on names ending in ".encrypted" and writes the plain text beside it with
	 * ".decrypted" appended; other names are ignored.
	 */
	public void decryptFile(String fileToDecrypt)
	{
		File filePath = new File(fileToDecrypt);

		if(filePath.getPath().endsWith(ENCRYPT_EXTENSION))
		{
			File encryptedFilePath = new File(filePath.getPath());
			File decryptedFilePath =new File(filePath.getPath()+DECRYPT_EXTENSION);
			
			try 
			{
				CryptoUtils.decrypt("CHANGE_ME_KEY_16", encryptedFilePath, decryptedFilePath);						
			} catch (CryptoException e) {
				e.printStackTrace();
				MLog.d("Exception", "Exception "+e.toString() );
			}
		}
	}
	
	
	/** Clear json file */
	  public void clearFile(int textbookId,int chapterId,String chapterName)
	    {
		 
		  String fileName =null;
		  fileName =  getFilePath(textbookId,chapterId,chapterName,".json");
		  
		  if(null != fileName)
		  {
		        try {
		        	// Opening with append false truncates the file, so the flush and closes leave
		        	// it empty; nothing is written.
		        	FileWriter fwOb = new FileWriter(fileName, false); 
		        	PrintWriter pwOb = new PrintWriter(fwOb, false);
		        	pwOb.flush();
		        	pwOb.close();
		        	fwOb.close();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		  }
	    }
	  
	  public void clearFile(File file)
	    {
	        try {
	        	FileWriter fwOb = new FileWriter(file , false); 
	        	PrintWriter pwOb = new PrintWriter(fwOb, false);
	        	pwOb.flush();
	        	pwOb.close();
	        	fwOb.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    }
	  
	  
	  /** Write String content on json file, then encrypt it*/
	  public void writeJson(String content,int textbookId,int chapterId,String chapterName)
	  {
		  String fileName;
		  // Only an existing plain ".json" file is rewritten; if the folder has none, getFilePath
		  // returns null and nothing is written or encrypted.
		  fileName =  getFilePath(textbookId,chapterId,chapterName, FileType.JSON);
		  
		 if(null!=fileName)
		 {
			 File file =new File(fileName);
			 try {
	 
				FileWriter fw = new FileWriter(file.getAbsoluteFile());
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(content);
				bw.close();
	 
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("Done");
			
			// Old encrypted and decrypted copies are removed before encryptFile writes the new
			// .json.encrypted, and the final clearFile empties the plain file even when encryption
			// threw.
			deleteEncryptedAndDecryptedOldFile( textbookId, chapterId, chapterName);
			encryptFile(fileName);
			clearFile(file);
		 }
	  }
	  
	  
	
	  /** Delete Encrypted and Decrypted File*/
	  public void deleteEncryptedAndDecryptedOldFile(int textbookId,int chapterId,String chapterName) {
		  
		  String EncryptedFileName;
		  // With no ".json.encrypted" file, getFilePath returns null and there is none to delete.
		  EncryptedFileName =  getFilePath(textbookId,chapterId,chapterName, FileType.JSON+ENCRYPT_EXTENSION);
				  
		  if(null != EncryptedFileName) {
		  File EncryptedJosnFile = new File(EncryptedFileName);
		  if(EncryptedJosnFile.exists())
			  EncryptedJosnFile.delete();
		  }
		  
		  String DecryptedFileName;
		  DecryptedFileName =  getFilePath(textbookId,chapterId,chapterName,FileType.JSON+DECRYPT_EXTENSION);
		  if(null == DecryptedFileName)
			  return;
				  
		  File DecryptedJosnFile = new File(DecryptedFileName);
		  if(DecryptedJosnFile.exists())
			  DecryptedJosnFile.delete();
		  	  
	}
	  
	/**
	 * Collects the src of every img tag in the HTML, skipping any containing "ckeditor". Values
	 * containing "http" or "base64" are kept as they are; any other src is treated as relative and
	 * prefixed with a fixed image host.
	 */
	public ArrayList<String> parseImageTag(String notes)
	{
		
		ArrayList<String> urlList = new ArrayList<String>();
		Document doc = Jsoup.parse(notes);
		Elements media = doc.select("[src]");
		for (Element imgElement : media) {
		    if (imgElement.tagName().equals("img")) {
		    	
		    	if(!imgElement.attr("src").contains("ckeditor"))
		    	{
		    		if(imgElement.attr("src").contains("http"))
		    		{
		    			urlList.add(imgElement.attr("src"));
					}else if(imgElement.attr("src").contains("base64"))
					{
						urlList.add(imgElement.attr("src"));
					
					}else{
						urlList.add("http://img1.images.example" +imgElement.attr("src"));
						
					}
				}

		    }
		}
		
		return urlList;
	}
	
	/** Get image name from image url*/

	public String getImageName(String imageUrl)
	{
		// Returns the text after the last '/', e.g. "b c.png" for "a/b c.png"; null without a '/',
		// and an empty string when the URL ends with one.
		int positionIndex = imageUrl.lastIndexOf('/');
		if(positionIndex == -1){
			return null;
		}
		return  imageUrl.substring(positionIndex + 1);
	}
	
	/** Delete Image from the img folder of the chapter*/
	public boolean deleteImage(String textbookId,String chapterId,String chapterName,String imageUrl)
	{
		boolean isDelete = false;
		String ImageName =getImageName(imageUrl);
		
		
		if(!TextUtils.isEmpty(getImageName(imageUrl)))
		{
			// Whitespace and "%20" become '_', e.g. "my%20pic.png" to "my_pic.png", the same rule
			// saveBitmapInSDCard and getImagePath apply, so a deletion finds the name the image
			// was saved under.
			ImageName =  ImageName.replaceAll("\\s","_");
			ImageName =  ImageName.replaceAll("%20","_");
			
			String directoryPath = getRootDir().getPath()+File.separator + textbookId +File.separator + chapterId +File.separator +chapterName+"/img/"+ImageName;   
			File fileToDelete = new File(directoryPath);
			if(fileToDelete.exists())
				isDelete = fileToDelete.delete();
				return isDelete;
		}
		return isDelete;
	}
	
	
	/** Get Image path */

	public String getImagePath(String imageUrl,String textbookId,String chapterId,String chapterName)
	{
		String ImageName =getImageName(imageUrl);
		String imgPath = null;
		
		// Null when the name is empty or no file exists under chapterName/img.
		if(!TextUtils.isEmpty(getImageName(imageUrl)))
		{
			ImageName =  ImageName.replaceAll("\\s","_");
			ImageName =  ImageName.replaceAll("%20","_");
			
			String directoryPath = getRootDir().getPath()+File.separator + textbookId +File.separator + chapterId +File.separator +chapterName+"/img/"+ImageName;   
			File imageFile = new File(directoryPath);
			if(imageFile.exists())
			  imgPath = imageFile.getPath();
				
		}
		
		return imgPath;
	}
	
	/**
	 * Always saves as JPEG at quality 95 under chapterName/img, whatever the URL's extension. The
	 * img folder must already exist, and imageUrl must contain '/'. Returns "failed" if compress
	 * throws.
	 */
	public String saveBitmapInSDCard(Bitmap myBitmap,String imageUrl,int textbookId, int chapterId,String chapterName)
	{
		String imagePath = null;

		FileOutputStream fos = null;
		File imageFile = null;
		String ImageName =getImageName(imageUrl);
		
		ImageName =  ImageName.replaceAll("\\s","_");
		ImageName =  ImageName.replaceAll("%20","_");
		
		
		String directoryPath = getRootDir().getPath()+File.separator + String.valueOf(textbookId) + File.separator + String.valueOf(chapterId)+ File.separator +chapterName+"/img/"+ImageName;  
		
		try {
			
			
			imageFile = new File(directoryPath);
			fos = new FileOutputStream(imageFile);

		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}

		imagePath =  "failed";

		try {

			String imgName = imageUrl;
			int index = imgName.lastIndexOf('.');
			String ext = null;

			if (index > 0) {
				ext = imgName.substring(index + 1);
			}

			
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			fos.close();

		} catch (Exception e) {
			return imagePath;
		}

		imagePath = "file:///" + imageFile.getAbsolutePath();

		return imagePath;
	}

}
