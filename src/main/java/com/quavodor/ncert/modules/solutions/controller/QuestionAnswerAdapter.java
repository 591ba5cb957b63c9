/*
 * Pages through a chapter's questions one per page, rendering each question and its solution as
 * HTML in a WebView. instantiateItem builds a page: a solution already held is wrapped, with the
 * MathJax page in front when it has a <math> element, and passed to showDataonWebview, which swaps
 * image sources for local file paths. A missing solution is requested from NcertSolutionManager
 * for up to three ids starting at that page. onAPIResponse then merges the result into the static
 * questionListMap, rebuilds list and calls notifyDataSetChanged, and because getItemPosition
 * returns POSITION_NONE every page is rebuilt. The view fields are overwritten on each
 * instantiateItem, so they always point at the page built most recently.
 */
package com.quavodor.ncert.modules.solutions.controller;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.download.model.manager.FileManager;
import com.quavodor.ncert.modules.solutions.model.Utils.Utils;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.solutions.model.manager.ConsumptionManager;
import com.quavodor.ncert.modules.solutions.model.manager.NcertSolutionManager;
import com.quavodor.ncert.modules.solutions.model.parser.NcertSoutionParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class QuestionAnswerAdapter extends PagerAdapter implements
		View.OnClickListener,OnAPIResponseListener {
	private static final String TAG = "QuestionAnswerAdapter";
	private Context ctx;
	/**
	 * Refers to the WebView of the page instantiated last, which ViewPager may have built ahead of
	 * the visible page; showDataonWebview always loads into this one.
	 */
	private WebView wvNcertQuestion;
	private TextView tvSwipeText;
	private ImageView ivSwipeImage;
	private TextView btHomeWorkHelp;
	List<ChapterDetails> list;
	private RelativeLayout rlSwipeLayout;
	/**
	 * HTML head read from index.html or from the application; math pages append the question after
	 * it and then write "</div></body></html>", closing tags this prefix is expected to open.
	 */
	private String mathJx = " ";
	private TextBookData textBookData;
	private ProgressBar progressBar;
	private ViewGroup pager;
	private String localImageUrl;
	
	private int textBookId;
	private int chapterID;
	private String chapterName;
	/**
	 * Position of the page instantiated last; the download batch in instantiateItem starts here.
	 */
	public int latestPosition;
	 
	/**
	 * Static, so every instance reads and writes one shared map. onAPIResponse puts fetched items
	 * under their id, and a LinkedHashMap keeps an existing key in its old slot when it is put
	 * again, so page order does not change after a download.
	 */
	public static LinkedHashMap<String, ChapterDetails> questionListMap ;
	

	public QuestionAnswerAdapter(Context ctx,
			LinkedHashMap<String, ChapterDetails> questionListMap,
			String chapterName, int textbookId,int chapterID) {
		this.ctx = ctx;
		QuestionAnswerAdapter.questionListMap = questionListMap;
		textBookId=textbookId;
		this.chapterName=chapterName;
		this.chapterID=chapterID;
		
		// When the map is null, list stays null until setQuestionList is called.
		if (questionListMap != null) {
			list = new ArrayList<ChapterDetails>(
					questionListMap.values());
		}
		// Without an application instance the MathJax page is read straight from the index.html
		// asset instead of the application's copy.
		if(QuavodorApplication.getInstance()==null){
			mathJx = Utils.getAssetFileAsString(ctx, "index.html");
		}
		else
		mathJx = QuavodorApplication.getInstance().getMathJx();

		// Looked up once per adapter; instantiateItem uses its isTextBookSolution flag to decide
		// whether question text is shown.
		textBookData = new ConsumptionManager().getTextBookData(textbookId);

	}

	/**
	 * Creates a new page for the given position.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((AnswerActivity) ctx).sendTrackingEvent("Solutions", "Content", "Slide");
		
		LayoutInflater layoutInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainview = layoutInflater.inflate(R.layout.adapter_answer, null);
		NativeExpressAdView adView = (NativeExpressAdView) mainview.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder()
	    .addTestDevice("YOUR_DEVICE_ID")
	    .build();
		adView.loadAd(request);
		// Each tag joins a fixed prefix with the position, so views of different pages carry
		// distinct tags.
		mainview.setTag("mainview" + position);
		wvNcertQuestion = (WebView) mainview.findViewById(R.id.wvNcertQuestion);
		wvNcertQuestion.getSettings().setJavaScriptEnabled(true);
		wvNcertQuestion.getSettings().setDefaultTextEncodingName("utf-8");
		wvNcertQuestion.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wvNcertQuestion.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvNcertQuestion.setTag("view" + position);
		tvSwipeText = (TextView) mainview.findViewById(R.id.tvSwipeText);
		tvSwipeText.setTag("Swipetext" + position);
		ivSwipeImage = (ImageView) mainview.findViewById(R.id.ivSwipeImage);
		ivSwipeImage.setTag("Swipetext" + position);
		btHomeWorkHelp = (TextView) mainview.findViewById(R.id.btHomeWorkHelp);
		btHomeWorkHelp.setTag("button" + position);
		btHomeWorkHelp.setOnClickListener(this);
		rlSwipeLayout = (RelativeLayout) mainview
				.findViewById(R.id.rlSwipeLayout);
		progressBar=(ProgressBar)mainview.findViewById(R.id.answer_progressBar);
		hideProgressBar();
		// The last page has nothing to swipe to, so its swipe hint is removed.
		if (position == list.size() - 1) {
			rlSwipeLayout.setVisibility(View.GONE);
		} else {
			rlSwipeLayout.setVisibility(View.VISIBLE);
		}
		boolean showQuestion = true;

		// For a textbook-solution book only the "Q<no> :" title is shown, not the question body.
		if ((textBookData != null)
				&& (textBookData.getIsTextBookSolution() == 1)) {
			showQuestion = false;
		}
		
		latestPosition=position;
		// Cases handled here:
		// solution html contains a <math> element
		// solution html does not contain a <math> element
		// the answer is not available yet and is downloaded from the server.
		
		if (list.get(position).getSolutionHtml() != null) {
			// Only solutions with a <math> element get the MathJax prefix; the else branch sends a
			// bare HTML fragment.
			if(list.get(position).getSolutionHtml().contains("<math")){
				String questionTitle = "<br>" + "<b> Q" + list.get(position).getQuestionNo() + " :</b>" + "</br>";
				String questionPart = "";
				if (showQuestion) {
					// The regex "\\+" matches a literal plus sign, so every '+' in the question
					// becomes a space; for example "a+b" becomes "a b".
					questionPart = questionTitle + list.get(position).getQuestionHtml().replaceAll("\\+"," ");
				} else {
					questionPart = questionTitle;
				}
				// The question sits inside the MathJax page, and the solution heading and solution
				// html are appended after the closing tags.
				String data = mathJx+"" + questionPart + "" + "</div></body></html>";
				data=data+"<br>"+ "<b> Solution :</b>" + "</br>";
				data=data+list.get(position).getSolutionHtml(); 
				showDataonWebview(position, data);
			}
			else{
				String questionTitle = "<br>" + "<b> Q" + list.get(position).getQuestionNo() + " :</b>" + "</br>";
				String questionPart = "";
				if (showQuestion) {
					questionPart = questionTitle + list.get(position).getQuestionHtml().replaceAll("\\+"," ");
				} else {
					questionPart = questionTitle;
				}
				String data = questionPart + " <br>" + "<b> Solution :</b>" + "</br>";
				data=data+list.get(position).getSolutionHtml(); 
				showDataonWebview(position, data);
			}
		}
		else{
			// The page is left without a solution while offline; only the toast reports it.
			if (com.quavodor.ncert.application.utilities.Utils.isInternetConnected(ctx)) {
			String questionNo = "";
			// Batch of ids from latestPosition to latestPosition+2, capped at the list end. For
			// example, position 4 in a 6-item list sends the ids of items 4 and 5, joined as
			// "id4,id5".
			int len = latestPosition+3;
			for (int index =latestPosition; index < list.size(); index++) {
				if(index<len){
				if (questionNo.equals("")) {
					questionNo =list.get(index).getId().toString();
				} else {
					questionNo =questionNo +","+ list.get(index).getId();
				}
			}
			}
			// Shows the progress bar of this page, the one just assigned to the field; success
			// hides it through the same field.
			showProgressBar();
			NcertSolutionManager manager = new NcertSolutionManager(
					new NcertSoutionParser(textBookId,chapterID,"textbooksolution"),
					QuestionAnswerAdapter.this);
			// The tag must equal the one onAPIResponse checks, or the result is handled as an
			// error.
			manager.getQuetionDetail("ALL_QUESTIONS_IN_CHAPTER", questionNo);
		}
		else{
			Toast.makeText(
					ctx,
					"No Internet Access! Please check your network settings and try again.", Toast.LENGTH_LONG)
					.show();
		}
		}
		// Returning true consumes the long press, so the WebView's own long-press handling, such
		// as text selection, does not start.
		wvNcertQuestion.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		int gradeId=QuavodorApplication.getInstance().getAccountData().getGradeId();
		
		// Grades above 5 get the button with rotating text; otherwise it stays in the layout but
		// is hidden and not clickable.
		if(gradeId>5){
		setButtonText(position);
			btHomeWorkHelp.setClickable(true);
		}
		else{
			btHomeWorkHelp.setVisibility(View.INVISIBLE);
			btHomeWorkHelp.setClickable(false);
		}
		// Swipe hints are shown only on the first five pages, positions 0 to 4.
		if (position > 4) {
			tvSwipeText.setVisibility(View.GONE);
			ivSwipeImage.setVisibility(View.GONE);
		}
		container.addView(mainview);
		// Kept so hideProgressBars can reach every page currently attached.
		pager = container;

		return mainview;
	}

	private void showDataonWebview(int position,String data){

		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.addAll(parseImageTag(data));
		for (int index = 0; index < imageUrls.size(); index++) {
			
			localImageUrl = new FileManager().getImagePath(imageUrls.get(index),
					list.get(position).getTextbookId(),
					list.get(position).getChapterId(), chapterName);
			if(localImageUrl!=null){
				localImageUrl="file://" + localImageUrl;
				MLog.e(TAG,imageUrls.get(index));
				data=data.replace(imageUrls.get(index),localImageUrl);
			}
		}
		MLog.e(TAG,data);
		wvNcertQuestion.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	
	}

	private void setButtonText(int position) {
		// Button text rotates with position modulo 3; position 7 gives 1, so "Get Sample Papers".
		int result = position % 3;
		if (result == 0) {
			btHomeWorkHelp.setText("Get Homework Help");
		} else if (result == 1) {
			btHomeWorkHelp.setText("Get Sample Papers");
		} else {
			btHomeWorkHelp.setText("Get Study Material");
		}
	}

	/**
	 * Removes the page for the given position. The adapter is responsible for
	 * removing the view from its container, although it only must ensure this
	 * is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Returns the number of views available.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the proportional width of a given page as a percentage of the
	 * ViewPager's measured width from (0.f-1.f]
	 */
	@Override
	public float getPageWidth(int position) {
		return 1f;
	}

	/**
	 * Reports every page as changed so that pages are recreated after
	 * notifyDataSetChanged().
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Determines whether a page View is associated with a specific key object
	 * as returned by instantiateItem(ViewGroup, int). This method is required
	 * for a PagerAdapter to function properly.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Only replaces the list; the caller must call notifyDataSetChanged for the pager to show it.
	 */
	public void setQuestionList(List<ChapterDetails> list) {
		this.list = list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btHomeWorkHelp:
			// Launches another application by package name, then sends a tracking event from the
			// hosting AnswerActivity.
			Utils.startApplication(ctx, "com.quavodor.school", null);
			((AnswerActivity) ctx).sendTrackingEvent("Solutions", "Content", "Get_Homeowrk_Help");
			break;
		}
	}
	
	/**
	 * Collects the src of every img element that Jsoup's "[src]" selector finds, skipping sources
	 * containing "ckeditor"; http, base64 and any other sources are all collected alike.
	 */
	public ArrayList<String> parseImageTag(String html) {
		ArrayList<String> imageUrls = new ArrayList<String>();
		Document document = Jsoup.parse(html);
		Elements media = document.select("[src]");
		for (Element src : media) {
			if (src.tagName().equals("img")) {
				if(!src.attr("src").contains("ckeditor")){
				if (src.attr("src").contains("http"))
					imageUrls.add(src.attr("src"));
				else if (src.attr("src").contains("base64"))
					imageUrls.add(src.attr("src"));
				else
					imageUrls.add(src.attr("src"));
			}
		}
		}
		return imageUrls;
	}

	@Override
	public void onAPIResponse(AppData appData, String requestTag) {

		// Any other request tag is passed to handleCommonErrors.
		if (requestTag.equals("ALL_QUESTIONS_IN_CHAPTER")) {

			// Success hides the progress bar of the page built last, since the response does not
			// say which page asked.
			if (appData != null && appData.isSucceeded()) {
				hideProgressBar();
				ArrayList<ChapterDetails> fetchedQuestions =(ArrayList<ChapterDetails>) appData.getData();
				
				// Items are put by id, so an item already present is replaced in place and new
				// ones go to the end.
				for(int index=0;index<fetchedQuestions.size();index++){
					questionListMap.put(fetchedQuestions.get(index).getId(),fetchedQuestions.get(index));
				}
				list = new ArrayList<ChapterDetails>(questionListMap.values());
				// POSITION_NONE makes the pager rebuild every page, so pages whose solution just
				// arrived now render it.
				this.notifyDataSetChanged();
				((BaseActivity) ctx).hideProgressDialog();
			}	
			else{
				((BaseActivity) ctx).handleCommonErrors(appData);
				// Failure hides the bars on every attached page, not just the latest one.
				hideProgressBars();
			}
		}
		else{
			((BaseActivity) ctx).handleCommonErrors(appData);
			hideProgressBar();
		}
	}

	@Override
	public void onInternalServerError(String exceptionMsg, String requestTag) {
		// Both failure callbacks hide every page's bar and show the message as a long toast.
		hideProgressBars();
		((BaseActivity) ctx).showLongToast(exceptionMsg);
	}

	@Override
	public void onAPIParsingException(JSONException exception,
			String requestTag) {
		hideProgressBars();
		((BaseActivity) ctx).showLongToast(exception.toString());
	}
	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * A failed request does not tell which page asked for it, so the progress bar of every page is
	 * hidden.
	 */
	private void hideProgressBars() {
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.answer_progressBar).setVisibility(View.GONE);
		}
	}

	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
}
