/*
 * Shows a searchable list of countries and returns the one the user taps to the calling activity.
 * onCreate asks UserManager for the list, and the parsed TreeMap arrives in onAPIResponse. Its
 * values (the names) are sorted and shown, and only then is the search box wired to filter that
 * list. A tap puts the chosen name and its map key into the result intent with RESULT_OK and
 * closes the screen. A server or parsing error shows a toast and closes the screen without setting
 * a result.
 */
package com.quavodor.ncert.modules.user.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.user.model.manager.UserManager;
import com.quavodor.ncert.modules.user.model.parser.ProfileParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

public class CountryDialogActivity extends BaseActivity implements SearchView.OnQueryTextListener , OnAPIResponseListener{
	private final String TAG = "CountryDialogActivity";

	private ListView countryListView;
	private SearchView searchView;
	private TextView tv_HeadingTextView;
	private String addressType;
	/**
	 * Keeps the map from the last response so that a tapped name can be turned back into its key.
	 */
	private TreeMap<String, String> countriesList;
	/**
	 * The adapter is built over this list, so it holds the names in display order.
	 */
	ArrayList<String> valueList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);

		//send a request for country list
		UserManager manager = new UserManager(new ProfileParser(), this);
		// The reply is handled by onAPIResponse, which relies on countryListView and addressType,
		// so both are set further down in this method.
		manager.getCountriesList("get_countries");

		//initialize the list view
		setCustomUI();

		//get string values from intent
		addressType = getIntent().getExtras().getString("addressType");
		searchView = (SearchView)findViewById(R.id.searchCountryView);

		searchView.setBackgroundColor(getResources().getColor(R.color.appcolor_orange));

		sendScreenView("Choose country for school dialog");

	}

	private void setCustomUI() {
		countryListView = (ListView) findViewById(R.id.dialog_askandanswer_listview);
	}

	private void setupSearchView() {
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>"
				+ "Search Country" + "</font>"));

	}

	@SuppressWarnings("unchecked")
	public void taskListenerCallback(int tagId, Object result) {
		setcountryList((TreeMap<String, String>) result);
	}

	/**
	 * Does a linear search over the map's keys for the first one whose value equals the given
	 * object, and returns null when none matches. A TreeMap visits keys in ascending order, so for
	 * {"12"->"India", "7"->"India"} the result is "12", because "12" sorts before "7" as strings.
	 */
	public static Object getKeyFromValue(Map map, Object value) {
		for (Object key : map.keySet()) {
			if (map.get(key).equals(value)) {
				return key;
			}
		}
		return null;
	}

	public void setcountryList(TreeMap<String, String> parsedCountriesData) {
		countriesList = parsedCountriesData;

		//add data in a list view
		Iterator<Map.Entry<String, String>> iterator = countriesList.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			MLog.e(TAG, key + value);
			valueList.add(value);
		}

		// Sorts by name ignoring case, so the list order is independent of key order; for example
		// "india", "Austria" become "Austria", "india".
		Collections.sort(valueList, String.CASE_INSENSITIVE_ORDER);

		countryListView.setBackgroundColor(getResources().getColor(R.color.white));
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, valueList) {
			// Forces black text so the items stay readable on the white background set above.
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				text.setTextColor(Color.BLACK);
				return view;
			}
		};
		countryListView.setAdapter(itemsAdapter);
		countryListView.setTextFilterEnabled(true);
		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				String countryName = (String) parent.getItemAtPosition(position);
				intent.putExtra("CountrySelection", countryName);
				intent.putExtra("countryIdSelected", String.valueOf(getKeyFromValue(
						countriesList, countryName)));
				CountryDialogActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();

			}
		});
		if (addressType.equals("UserAddress")) {
			hideProgressDialog();

		} else {
			hideProgressDialog();
		}

	}

	@Override
	public boolean onQueryTextSubmit(String query) {



		Html.fromHtml("<font color = #ffffff>" + query + "</font>");
		// Returning false leaves submit to SearchView's default handling; filtering already
		// happens while the user types.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		Html.fromHtml("<font color = #ffffff>" + newText + "</font>");
		ArrayAdapter arrayAdapter = (ArrayAdapter) countryListView.getAdapter();
		// Uses ArrayAdapter's built-in filter over valueList; an empty query shows every name
		// again.
		arrayAdapter.getFilter().filter(newText);
		return true;
	}

	@Override
	public void onAPIResponse(AppData appData, String requestTag) {
		// The cast assumes the parser delivers a TreeMap of key to country name.
		TreeMap<String, String> parsedCountriesData = (TreeMap<String, String>) appData.getData();
		setcountryList(parsedCountriesData);
		// The search listener is attached only after the adapter exists, because onQueryTextChange
		// reads countryListView.getAdapter().
		setupSearchView();
	}

	@Override
	public void onInternalServerError(String errorMessage, String requestTag) {
		showLongToast(errorMessage);
		finish();
	}

	@Override
	public void onAPIParsingException(JSONException e, String requestTag) {
		showLongToast("Sorry! Something went wrong. Please try again later.");
		finish();
	}
}
