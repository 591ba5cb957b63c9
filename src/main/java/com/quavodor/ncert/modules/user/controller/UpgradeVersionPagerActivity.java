/*
 * Presents an update or advertisement screen. It shows a pager of pages built from
 * AppVersionStatusData, a row of dot indicators that follows the current page, a message, and skip
 * and update buttons whose visibility and behaviour depend on the status string. onCreate finds
 * the views, reads the "data" extra, fills the pager and dots, adjusts the buttons for the status,
 * and only then attaches the page-change listener. Back presses are ignored, so the screen is left
 * through its buttons. Leaving through them records the data's id in shared preferences unless the
 * status is not-supported.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.solutions.model.Utils.Utils;
import com.quavodor.ncert.modules.user.model.data.AppVersionStatusData;

import java.util.ArrayList;

public class UpgradeVersionPagerActivity extends BaseActivity {

    /**
     * These are the values compared against AppVersionStatusData.getStatus() in handleAdStatus and
     * onClickView.
     */
    public interface VersionUpdateStatus {
        String SUPPORTED = "supported";
        String NOT_SUPPORTED = "not-supported";
        String PARTIALLY_SUPPORTED = "partially-supported";
        String COMMING_SOON = "coming-soon";
        String ADVERTISEMENT = "advertisement";

    }

    private ScreenPagerAdapter _adapter;
    private LinearLayout llPageIndicator;
    private AppVersionStatusData appData;
    private String message;
    private ViewPager viewPager;
    private TextView tvMessage;
    private Button btnUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUi();
        setListener();
    }

    private void initializeUi() {
        setContentView(R.layout.activity_upgrade_version_pager);
        viewPager = (ViewPager) findViewById(R.id.viewPagerImage);
        llPageIndicator = (LinearLayout) findViewById(R.id.llPageIndicator);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);

        // Extras are read after every view is looked up, because setAdapter and handleAdStatus
        // write to those views.
        getBundleArguments();
    }


    /**
     * Adds one hollow circle per list entry, each wrap-content, and makes the row visible if there
     * is at least one; setAdapter later hides the row again for a single entry.
     */
    private void createPageIndicators(ArrayList<String> imageList) {
        for (int i = 0; i < imageList.size(); i++) {
            ImageView pageIndicator = new ImageView(this);
            pageIndicator.setImageResource(R.drawable.shape_holo_circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            pageIndicator.setLayoutParams(params);
            // The margins (10 left, 10 top) still take effect although they are set after
            // setLayoutParams, because the view holds this same params object.
            params.setMargins(10, 10, 0, 0);
            llPageIndicator.addView(pageIndicator);
        }
        if (imageList.size() > 0){
            llPageIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                if (llPageIndicator.getChildCount() >= 0) {
                    // Resets every dot to hollow, then fills the one at the selected position,
                    // which assumes one dot per page; e.g. with 3 pages, selecting 2 leaves dots 0
                    // and 1 hollow and fills dot 2.
                    for (int pos = 0; pos < llPageIndicator.getChildCount(); pos++) {
                        ImageView imageView = (ImageView) llPageIndicator.getChildAt(pos);
                        imageView.setImageResource(R.drawable.shape_holo_circle);
                    }
                    ImageView imageView = (ImageView) llPageIndicator.getChildAt(position);
                    imageView.setImageResource(R.drawable.shape_fill_circle);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * Without extras appData stays null, and the pager and buttons keep their layout defaults.
     */
    private void getBundleArguments() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            appData = (AppVersionStatusData) getIntent().getExtras().getSerializable("data");
            setAdapter();
            handleAdStatus();
        }
    }

    private void setAdapter() {
        // The data's payload is treated as a list of strings, and its size sets how many indicator
        // dots are drawn.
        ArrayList<String> imageList = (ArrayList<String>) appData.getData();
        String message = appData.getMessage();
        if (message != null)
            tvMessage.setText(message);

        viewPager.setAdapter(new ScreenPagerAdapter(this,appData));
        createPageIndicators(imageList);
        // The first dot is filled by hand because the page listener is not yet attached, so
        // onPageSelected does not mark page 0 on start.
        viewPager.setCurrentItem(0);
        if (llPageIndicator.getChildCount() > 0)
            ((ImageView) llPageIndicator.getChildAt(0)).setImageResource(R.drawable.shape_fill_circle);
        // With zero or one page the row is hidden; INVISIBLE keeps its space in the layout.
        if ((llPageIndicator.getChildCount()) <= 1)
            llPageIndicator.setVisibility(View.INVISIBLE);
    }


    private void handleAdStatus() {
        String status = appData.getStatus();
        // A string switch throws on a null status; an unmatched status, like supported and
        // partially-supported, leaves both buttons as laid out.
        switch (status) {
            case VersionUpdateStatus.SUPPORTED:
                // Do Nothing
                break;
            // Not-supported removes skip and its container, leaving update as the only way on,
            // since back does nothing.
            case VersionUpdateStatus.NOT_SUPPORTED:
                Button skipButton = (Button) findViewById(R.id.btnSkip);
                skipButton.setVisibility(View.GONE);
                findViewById(R.id.llSkip).setVisibility(View.GONE);
                break;
            case VersionUpdateStatus.PARTIALLY_SUPPORTED:
                break;
            case VersionUpdateStatus.COMMING_SOON:
                btnUpdate.setVisibility(View.GONE);
                findViewById(R.id.llUpdate).setVisibility(View.GONE);
                break;
            // For an advertisement the update button gets its label from the data and its own
            // click listener. That listener stores the ad id, finishes the screen, and then opens
            // the data's URL in whatever app handles it. If no app can handle the URL, the
            // exception is swallowed and the screen is already closed.
            case VersionUpdateStatus.ADVERTISEMENT:
                btnUpdate.setText(appData.getText());
                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SharedPrefUtils.setVersionUpdateAdId(UpgradeVersionPagerActivity.this,appData.getId());
                            finish();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appData.getUrl()));
                            startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {

                        }
                    }
                });

                break;
        }
    }

    @Override
    public void onBackPressed() {
    }


    public void onClickView(View v) {
        // Reads the status again on every click, so it needs appData to have been set from the
        // extras.
        String status = appData.getStatus();

        // Either button stores the id for every status except not-supported.
        if(!status.equals(VersionUpdateStatus.NOT_SUPPORTED)) {
            SharedPrefUtils.setVersionUpdateAdId(this,appData.getId());
        }
        switch (v.getId()) {
            case R.id.btnSkip:
                finish();
                break;
            case R.id.btnUpdate:
                Utils.showInMarket(UpgradeVersionPagerActivity.this, this.getApplication().getPackageName());
                // For not-supported the store opens but this screen stays, so returning to the app
                // lands on it again.
                if (!status.equals(VersionUpdateStatus.NOT_SUPPORTED)) {
                    finish();
                }
                break;

        }
    }

}
