/*
 * Screen that lists the grades read from the bundled "boardDetails.txt" asset and returns the
 * tapped one to its caller. onCreate parses the file, then builds the list with the inner adapter,
 * configures the toolbar and logs the screen to analytics. A tap puts the chosen Grade under the
 * "grade" extra with result code 2 and closes the screen. The back arrow closes it without a
 * result. The OnAPIResponseListener methods have empty bodies.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.parser.GradeParser;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassSelectActivity extends BaseActivity implements
		OnAPIResponseListener {
	private ListView gradeListView;
	private List<Grade> gradeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classselect);

		try {

			// The grades come from a local JSON array file, not the network. Malformed JSON makes
			// the activity finish.
			gradeList = GradeParser.getGradeList(new JSONArray(
					Utils.readFileFromAssetFolder(this,
							"boardDetails.txt")));
		} catch (JSONException e) {
			finish();
			e.printStackTrace();
		}

		initializeUi();
		setupToolbar();
		trackUserActivity();
		/*GA*/
		sendScreenView("class_select");
        /*FA*/
        initFireBaseAnaltics("class_select");

	}

	/**
	 * Uses its own AnalyticsResponseCallback as the listener, so this activity's listener methods
	 * get no analytics responses.
	 */
	private void trackUserActivity() {
		AnalyticManager analyticManager = new AnalyticManager(
				new AnalyticParser(), new AnalyticsResponseCallback());
		analyticManager.trackUserActivity("Class select Screen", null, null);
	}

	@Override
	public void setupToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.arrow_back);
		toolbar.setTitle("Select Class");
		toolbar.setTitleTextColor(Color.WHITE);
		// Finishing without setResult gives the caller Activity.RESULT_CANCELED.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//finish current activity
				finish();
			}
		});

		
	}
	private void initializeUi() {
		gradeListView = (ListView) findViewById(R.id.gradelist_listview);
		gradeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Indexes the activity's gradeList by position, the same list the adapter
						// shows, so the tapped row and the returned Grade match.
						Intent intent = new Intent();
						// The cast needs Grade to be Serializable; otherwise the tap throws
						// ClassCastException.
						intent.putExtra("grade", (Serializable) gradeList.get(position));
						// Callers must check for result code 2 to read the "grade" extra.
						setResult(2, intent);
						finish();
					}
				});

		gradeListView.setAdapter(new GradeClassAdapter(this, gradeList));

	}

	/**
	 * Minimal adapter: getItem returns null and getItemId returns 0, so the click handler has to
	 * use the position.
	 */
	private class GradeClassAdapter extends BaseAdapter {

		private Context context;
		private List<Grade> gradeList;

		public GradeClassAdapter(Context context, List<Grade> gradeList) {
			this.context = context;
			this.gradeList = gradeList;
		}

		@Override
		public int getCount() {
			return gradeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is none to recycle; the text is set on every call, so
			// reused rows always show the current grade.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.adapter_class_select,
						parent, false);

			}

			TextView adapterTxt;
			adapterTxt = (TextView) convertView

			.findViewById(R.id.class_text);
			adapterTxt.setText(gradeList.get(position).getName());

			return convertView;
		}
	}

	@Override
	public void onAPIResponse(AppData object, String requestTag) {

	}

	@Override
	public void onInternalServerError(String errorCode, String requestTag) {

	}

	@Override
	public void onAPIParsingException(JSONException e, String requestTag) {

	}
}
