/*
 * Shows a chapter's questions grouped by page number, one tab per page. onCreate sets the layout
 * and reads the map held in the static AnswerActivity.questionListMap. It makes a "Page: <key>"
 * title for each entry, selects the tab whose key matches the "pageNo" extra, and hands the titles
 * to QuestionPagerAdapter behind a SlidingTabLayout. Each tab's fragment gets the map back through
 * getQuestionListMap. Tapping a question in QuestionListAdapter sets this activity's result and
 * finishes it.
 */
package com.quavodor.ncert.modules.solutions.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.solutions.model.data.ChapterDetails;
import com.quavodor.ncert.modules.solutions.utils.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

public class QuestionListActivity extends BaseActivity implements OnAPIResponseListener {

    private ViewPager questionTabbarViewPager;
    private String[] tabTitles;
    private QuestionPagerAdapter questionPagerAdapter;
    private ArrayList<ChapterDetails> chapterDetails;
    private LinkedHashMap<String, ArrayList<ChapterDetails>> questionListMap;
    private int numberOfTabs;
    private int selectedTab = 0;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call. Extras must be read before
        // setupTabbar, which needs tabTitles, numberOfTabs and selectedTab.
        initUi();
        getBundleExtras();
        String chapterName = getIntent().getStringExtra("chapterName");
        setupToolbar(chapterName);
        setupTabbar();
        sendScreenView("question_list_activity");
        initFireBaseAnaltics("question_list_activity");
    }

    /**
     * Sends a "Question List Screen" event through AnalyticManager, with AnalyticsResponseCallback
     * receiving the response.
     */
    public void trackUserActivity() {
        new AnalyticManager(new AnalyticParser(),
                new AnalyticsResponseCallback()).trackUserActivity(
                "Question List Screen", null, null);
    }

    private void initUi() {
        setContentView(R.layout.activity_questionlist);
        mAdView = (AdView) findViewById(R.id.adView);
    }


    /**
     * Runs after calculateTabs, since the adapter is built from tabTitles and numberOfTabs.
     */
    private void setupTabbar() {

        ViewPager vppagerTabs = (ViewPager) findViewById(R.id.vpPagerTabs);
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);

        questionPagerAdapter = new QuestionPagerAdapter(
                getSupportFragmentManager(), tabTitles, numberOfTabs);
        vppagerTabs.setAdapter(questionPagerAdapter);
        tabs.setDistributeEvenly(true);
        // Every tab gets the same white indicator.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.white);
            }
        });
        tabs.setViewPager(vppagerTabs);
        // Done after setViewPager so the tab strip follows the page initially selected.
        vppagerTabs.setCurrentItem(selectedTab);


    }

    public void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setTitleTextColor(Color.WHITE);
        // The back arrow closes the activity without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The map is read only when the intent carries extras. Without extras, tabTitles stays null.
     */
    private ArrayList<ChapterDetails> getBundleExtras() {
        ArrayList<ChapterDetails> chapterDetails = null;
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {

                this.questionListMap = AnswerActivity.questionListMap;
                calculateTabs(questionListMap);

                chapterDetails = this.chapterDetails;
            }
        }
        return chapterDetails;
    }

    /**
     * Titles follow the map's insertion order. selectedTab is the index of the key that equals the
     * "pageNo" extra, ignoring case, and stays 0 when none matches. For example, keys "12", "13",
     * "15" and pageNo "13" give the titles "Page: 12", "Page: 13", "Page: 15" and selectedTab 1.
     */
    private void calculateTabs(
            LinkedHashMap<String, ArrayList<ChapterDetails>> questionListMap) {

        String pageNo = getIntent().getStringExtra("pageNo");
        int tabIndex = -1;
        ArrayList<String> tabTitleList = new ArrayList<String>();
        for (Map.Entry<String, ArrayList<ChapterDetails>> entry : questionListMap
                .entrySet()) {

            tabTitleList.add("Page: " + entry.getKey());
            tabIndex++;
            if (entry.getKey().equalsIgnoreCase(pageNo)) {

                selectedTab = tabIndex;
            }
        }
        tabTitles = tabTitleList.toArray(new String[tabTitleList.size()]);
        numberOfTabs = tabTitles.length;

    }


    public ArrayList<ChapterDetails> getChapterDetailsInstance() {
        return chapterDetails;
    }

    /**
     * Returns the shared map itself; fragments build their lists straight from it.
     */
    public HashMap<String, ArrayList<ChapterDetails>> getQuestionListMap() {
        return this.questionListMap;
    }

    /**
     * These listener callbacks have empty bodies, so any response delivered here is ignored.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

    }

    @Override
    public void onInternalServerError(String exceptionMsg, String requestTag) {

    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {

    }
}
