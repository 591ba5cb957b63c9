package com.quavodor.ncert.modules.solutions.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.utilities.MLog;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParsingUtil {
	
	private static final String TAG = "HtmlparsingUtil";

	
	/**
	 * Tables are reset first, then images are sized on the same document. Marker text is stripped
	 * only after serialising, since it is plain text rather than tags.
	 */
	public static String manipulateHtml(String htmlString){
		int reSizedWidth=getScreenResizeRatio();
		Document doc=getTableManipulation(htmlString);
		manipulateImageSize(doc,reSizedWidth);
		htmlString=removeUnusedTags(doc.toString());
		return htmlString;
	}
	/**
	 * Gives Screen size details and calculates ratio for image resizing
	 * 
	 */
	public static int getScreenResizeRatio(){
		
		QuavodorApplication application = QuavodorApplication.getInstance();
		Context context=application.getApplicationContext();
		long screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		float dpiRatioToResizeWidth=0.95f;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		window.getDefaultDisplay().getMetrics(metrics);
		switch(metrics.densityDpi){

		 case DisplayMetrics.DENSITY_HIGH:
			   dpiRatioToResizeWidth=0.6f;
		        break;
		    case DisplayMetrics.DENSITY_LOW:
		        dpiRatioToResizeWidth=1f;
		        break;
		    case DisplayMetrics.DENSITY_XHIGH:
		        dpiRatioToResizeWidth=0.45f;
		        break;
			}
		return Math.round(screenWidth*dpiRatioToResizeWidth);
		
	}
	/**
	 * Removes the Tags which is not understandable by android
	 * 
	 * 
	 */
	public static String removeUnusedTags(String htmlStr)
	{
		// Plain text replace on the serialised HTML, applied to every occurrence.
		htmlStr = htmlStr.replace("[[mn:glossary]]", "");
		htmlStr = htmlStr.replace("[[/mn:solvedExampleHigh]]", "");
		htmlStr = htmlStr.replace("[[/mn:glossary]]", "");
		return htmlStr;
	}
	/**
	 * Clears the style of tables, rows and cells and sets the height of images in cells to auto
	 *
	 */
	public static Document getTableManipulation(String htmlString){

		Document doc = Jsoup.parse(htmlString);	 
		List <Element> tables=doc.select("table");
		for(Element table:tables){
			// The style attribute is set to an empty value rather than removed. Image heights are
			// changed only for images inside cells.
			table.attr("style","");
			List <Element> rows=table.select("tr");
			for(Element row:rows){
				row.attr("style", "");
				}
			List <Element> cells=table.select("td");
			for(Element cell:cells){
				List<Element> cellImages=cell.select("img");
				for(Element cellImage:cellImages){
					cellImage.attr("height", "auto");
				}
				cell.attr("style", "");
		}
		}
		return doc;
	}
	/**
	 * Manipulates Images in the html force the images in HTML fit the screen
	 * for that, image size is compared with screen width and if it is higher 
	 * than screen width it will be replaced with "Width=100% Height=auto"
	 *
	 */
	private static void manipulateImageSize(Document doc,int reSizedWidth) {
			// A div width in px above the limit becomes "100% ". The replace acts only on that
			// width entry of the style string.
			List<Element> divs = doc.select("div");
			for (Element div : divs) {
				String stylestring = div.attr("style");
				String[] styleEntries = stylestring.split(";");
				for (int i = 0; i < styleEntries.length; i++) {
					String styleEntry = styleEntries[i];
					try{
					if (styleEntry.contains("width")) {
						String[] nameAndValue = styleEntry.split(":");
						if (nameAndValue[1].trim().contains("px")) {
							String width = nameAndValue[1].trim().substring(0,nameAndValue[1].trim().length() - 2);

							
							if (Integer.parseInt(width) > reSizedWidth) {
								String updatedstyle = div.attr("style").replace(
										styleEntry, styleEntry.replace(width + "px", "100% "));
								div.attr("style", updatedstyle);
							}
						}
					}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		
		List<Element> fonts = doc.select("font");
		MLog.e(TAG,"font size" + fonts.size());		
		//if font isn't present in html content, then only images manipulation will be invoked 
		if(fonts.size() == 0){
		// An image with a missing or non-numeric width counts as oversized and is stretched to
		// full width. Images with a mathml attribute are never restyled.
		List<Element> images = doc.select("img");
		for (Element element : images) {
			boolean isValueFromHtml = false;
			int originalWidthSize = 0;
			try{
				// Only images without a class get the imageClick handler, which is passed their
				// src.
				if(element.className().length() == 0){
					element.attr("onclick", "imageClick('" + element.attr("src")+ "')");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			boolean isMathmlImage = false;
			if (element.hasAttr("mathml")) {
				isMathmlImage = true;
			}
			int height = 0;
			try{
				originalWidthSize = Integer.parseInt(element.attr("width").trim());
				isValueFromHtml = true;
			}catch (NumberFormatException e) {}
			
			try{
				height = Integer.parseInt(element.attr("height").trim());
			}catch (NumberFormatException e) {}
			if ((originalWidthSize > reSizedWidth || !isValueFromHtml)
					&& !isMathmlImage) {
				if ((originalWidthSize > reSizedWidth || !isValueFromHtml)
						&& !isMathmlImage) {
					MLog.e(TAG, "mathml image");
					if (element.hasAttr("font")) {
						
						MLog.e(TAG, "font image");
					}
					element.attr("style", "width:100% ; height:auto");
				}
			}

			}
		}
		
		List<Element> videoImage = doc.select(".video-image");
		for (Element element : videoImage) {
			
				// Video thumbnails are set to half the computed width.
				element.attr("style", "width:"+reSizedWidth/2+"px ; height: auto");
			

		}

	}
	
	
	/**
	 * Parses the image source url from the content html
	 *
	 */
	public static ArrayList<String> parseImageTag(String htmlString){
		// Returns img sources in document order, keeping duplicates. Sources containing "ckeditor"
		// are left out.
		ArrayList<String> imageURL = new ArrayList<String>();
	    Document doc = Jsoup.parse(htmlString);
	    Elements media = doc.select("[src]");
	    for (Element src : media) {
	        if (src.tagName().equals("img") && !src.attr("src").contains("ckeditor")){
	           imageURL.add(src.attr("src")); 
	        }
	            

	    }
		return imageURL;
	}
}
