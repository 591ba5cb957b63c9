/*
 * onCreate stores any grade passed in, wires the toolbar buttons and list taps, registers a local
 * broadcast receiver, sets the alarm and calls loadTextbooks. loadTextbooks builds rows from
 * ConsumptionManager's cache and then asks the server, and onAPIResponse rebuilds the rows from
 * that cache once the answer is stored. The textbooks field is shared by the adapter and the tap
 * listener. Each rebuild replaces it and sets a new adapter, so a position always indexes the list
 * the current adapter shows. onResume relabels the login controls, and the receiver can close the
 * screen or reload the list.
 */
package com.quavodor.ncert.modules.solutions.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.RequestTagConstant;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.solutions.model.manager.ConsumptionManager;
import com.quavodor.ncert.modules.solutions.model.parser.ConsumptionParser;
import com.quavodor.ncert.modules.solutions.utils.FeedbackMailEncoding;
import com.quavodor.ncert.modules.user.controller.ProfileSettingsActivity;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;
import com.quavodor.ncert.modules.user.model.data.Grade;
import com.quavodor.ncert.modules.user.model.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Home screen: the textbooks of the account's grade, or of the grade picked while logged out,
 * grouped by subject. The cached list shows at once and is refreshed from the server.
 */
public class TextbooksActivity extends BaseActivity implements OnAPIResponseListener {
    /**
     * The view type values must stay within 0 to getViewTypeCount() - 1, because ListView uses
     * them as indexes when it recycles rows.
     */
    private static final int TYPE_SUBJECT = 0;
    private static final int TYPE_TEXTBOOK = 1;
    private static final int TYPE_AD = 2;

    private ListView lvTextbooks;
    private Button btProfile;
    /**
     * Never null. It starts empty and is replaced by each showTextbooks call.
     */
    private List<TextBookData> textbooks = new ArrayList<TextBookData>();
    /**
     * Kept so that onDestroy unregisters the same instance that registerReceivers registered.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textbooks);
        // The picked grade also lives on the application, where ConsumptionManager reads it.
        Grade grade = getIntent().getExtras() != null
                ? (Grade) getIntent().getExtras().getSerializable("grade") : null;
        // Without a "grade" extra, any grade already held by the application is kept.
        if (grade != null) {
            QuavodorApplication.getInstance().setLoggedoutGrade(grade);
        }
        setupToolbar();
        lvTextbooks = (ListView) findViewById(R.id.lvTextbooks);
        lvTextbooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendTrackingEvent("Dashboard", "Content", "Select_Textbook");
                Bundle bundle = new Bundle();
                // The position indexes textbooks directly. Only textbook rows are enabled, so
                // subject and ad rows never reach this listener.
                bundle.putSerializable("textbook", textbooks.get(position));
                openActivity(ChapterListActivity.class, bundle);
            }
        });
        // The receiver stays registered until onDestroy, so it also hears broadcasts while the
        // screen is in the background.
        registerReceivers();
        // This runs each time the screen is created, not only on the first launch.
        SharedPrefUtils.settingALarm(this);
        loadTextbooks();
        sendScreenView("textbook_listing");
        new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback()).trackUserActivity(
                "Textbook List Screen", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login and logout happen on other screens, so the button is labelled on every return.
        btProfile.setText(isLoggedIn() ? R.string.textbooks_profile : R.string.textbooks_login);
        // The logout button is shown only while logged in.
        findViewById(R.id.btLogout).setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        // btProfile is assigned here, and onResume uses it. This works only because onCreate calls
        // setupToolbar before onResume can run.
        btProfile = (Button) findViewById(R.id.btProfile);
        btProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is chosen at tap time, so it follows login changes made after setup.
                openActivity(isLoggedIn() ? ProfileSettingsActivity.class : SignUpLoginDialogActivity.class, null);
            }
        });
        findViewById(R.id.btLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        findViewById(R.id.btFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackMail();
            }
        });
    }

    private boolean isLoggedIn() {
        // Only the value 1 counts as logged in. Any other value is treated as logged out.
        return new UserManager().isLoggedIn() == 1;
    }

    /**
     * Shows the cached rows, then asks the server for the grade's textbooks. The parser stores
     * them, and the rows are built again from the cache when the answer comes.
     */
    private void loadTextbooks() {
        showTextbooks();
        // The dialog appears only when there is nothing cached to show. A cached list stays
        // visible during the refresh.
        if (textbooks.isEmpty()) {
            showProgressDialog("Loading..", null);
        }
        // This stays 0 when the user is logged out and no grade was picked, and 0 is still sent to
        // the server.
        int gradeId = 0;
        if (isLoggedIn()) {
            // A logged-in account's grade takes precedence over a grade picked while logged out.
            gradeId = QuavodorApplication.getInstance().getAccountData().getGradeId();
        } else if (QuavodorApplication.getInstance().getLoggedoutGrade() != null) {
            gradeId = QuavodorApplication.getInstance().getLoggedoutGrade().getId();
        }
        new ConsumptionManager(new ConsumptionParser(), this).textBookDataUrl(
                RequestTagConstant.TEXTBOOK_DATA, gradeId);
    }

    private void showTextbooks() {
        // Setting a new adapter, rather than notifying the old one, makes getCount and getView
        // read the new list.
        textbooks = new ConsumptionManager().createTextbookList();
        lvTextbooks.setAdapter(new TextbookAdapter());
    }

    /**
     * The tag names the account, so it is added only for a logged-in user.
     */
    private void sendFeedbackMail() {
        String subject = CommonConstant.FEEDBACK_EMAIL_SUBJECT;
        // This check uses the account data rather than isLoggedIn, so the tag depends only on
        // account data being present.
        if (QuavodorApplication.getInstance().getAccountData() != null) {
            subject = subject + " " + new FeedbackMailEncoding().getFeedbackTag();
        }
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CommonConstant.FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(intent, getString(R.string.textbooks_feedback)));
        sendTrackingEvent("Dashboard", "Header", "Feedback");
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CommonConstant.CLOSE_SCREEN);
        intentFilter.addAction(CommonConstant.BOARD_REFRESH);
        intentFilter.addAction(CommonConstant.UPDATE_PROFILE);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the three filtered actions arrive here. CLOSE_SCREEN finishes the screen
                // and BOARD_REFRESH always reloads. UPDATE_PROFILE reloads only when it carries
                // "boardUpdated" = 1; without it, nothing happens.
                if (intent.getAction().equals(CommonConstant.CLOSE_SCREEN)) {
                    finish();
                } else if (intent.getAction().equals(CommonConstant.BOARD_REFRESH)
                        || intent.getIntExtra("boardUpdated", 0) == 1) {
                    // A login or a grade change: the list is loaded again for the account's grade.
                    loadTextbooks();
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the receiver from reloading the list for a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            // The rows are read back from ConsumptionManager's cache rather than from
            // appData.getData().
            showTextbooks();
        } else {
            // appData may be null here, and it is passed on as is.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String exceptionMsg, String requestTag) {
        hideProgressDialog();
        showLongToast(exceptionMsg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        hideProgressDialog();
        showLongToast(exception.toString());
    }

    /**
     * Subject headers, textbook rows and ad rows, as ConsumptionManager orders them. Only textbook
     * rows can be tapped.
     */
    private class TextbookAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return textbooks.size();
        }

        @Override
        public TextBookData getItem(int position) {
            return textbooks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // This must match the three TYPE_ constants above.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            TextBookData row = textbooks.get(position);
            // The subject flag is checked first, so a row with both getIsSubject() == 1 and
            // getIsAddtoShow() == 1 becomes a subject header. A row with neither flag set to 1 is
            // a textbook.
            return row.getIsSubject() == 1 ? TYPE_SUBJECT : row.getIsAddtoShow() == 1 ? TYPE_AD : TYPE_TEXTBOOK;
        }

        @Override
        public boolean isEnabled(int position) {
            // Because only textbook rows are enabled, the item click listener never gets a header
            // or ad position.
            return getItemViewType(position) == TYPE_TEXTBOOK;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == TYPE_AD) {
                // The ad is requested only when the row is inflated. A recycled ad view keeps its
                // loaded ad and is returned unchanged.
                if (convertView == null) {
                    convertView = LayoutInflater.from(TextbooksActivity.this).inflate(
                            R.layout.chapter_add_layout, parent, false);
                    AdRequest request = new AdRequest.Builder()
                            .addTestDevice("YOUR_DEVICE_ID")
                            .build();
                    ((NativeExpressAdView) convertView.findViewById(R.id.adView)).loadAd(request);
                }
                return convertView;
            }
            if (convertView == null) {
                // ListView recycles only within a view type, so a non-null convertView already has
                // the header or textbook layout this type needs.
                convertView = LayoutInflater.from(TextbooksActivity.this).inflate(type == TYPE_SUBJECT
                        ? R.layout.adapter_subject_header : R.layout.adapter_textbook_listing, parent, false);
            }
            TextBookData row = textbooks.get(position);
            ((TextView) convertView).setText(type == TYPE_SUBJECT ? row.getSubjectname() : row.getTextBookName());
            return convertView;
        }
    }
}
