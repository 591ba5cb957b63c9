/*
 * Shows a tappable list of countries with their dialling codes and hands the tapped one back to
 * the caller. onCreate loads the list once into countryList, and initializeUi builds the row
 * strings from it in the same order. Because of that shared order, a tapped row's position indexes
 * straight into countryList.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.modules.constants.IntentConstant;
import com.quavodor.ncert.modules.user.model.data.ISDCountryCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the dialling codes of the bundled IsdCodeJsonArray.txt asset. The tapped country is
 * returned as RESULT_OK with the ISDCountryCode in the "selected_country" extra.
 */
public class PickCountryActivity extends BaseActivity {

    private ListView countryListView;
    private List<ISDCountryCode> countryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_country);

        // Must be loaded before initializeUi, which reads it; row positions match this list only
        // while it stays unchanged.
        countryList = Utils.getCountryCodeList(this);

        initializeUi();
        setupToolbar();
        sendScreenView("pick_country");
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setTitle("Select Country");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without setResult, so the caller receives the default cancelled result
                // and no extra.
                finish();
            }
        });
    }

    private void initializeUi() {
        List<String> rows = new ArrayList<>();
        for (ISDCountryCode isdCountryCode : countryList) {
            // Each row shows the name followed by the dial code in brackets, for example "India
            // (+91)".
            rows.add(isdCountryCode.getCountryName() + " (" + isdCountryCode.getCountryDialCode() + ")");
        }

        countryListView = (ListView) findViewById(R.id.pick_country_listview);
        countryListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, rows));
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // ISDCountryCode implements Serializable, which lets the whole entry travel in the
                // result intent.
                intent.putExtra(IntentConstant.COUNTRY_KEY, countryList.get(position));
                // The only place RESULT_OK is set; any other way out returns no country.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
