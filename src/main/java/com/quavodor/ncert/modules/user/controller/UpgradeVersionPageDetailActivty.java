/*
 * Shows one upgrade detail screen: an image fetched from a URL through the application's image
 * loader, plus a message, both taken from the launching intent's extras. Its buttons move on to
 * onboarding or open the store listing. initializeUi sets the layout and finds the views before
 * reading the extras, because the extras are written straight into those views.
 */
package com.quavodor.ncert.modules.user.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.modules.solutions.model.Utils.Utils;
import com.quavodor.ncert.modules.user.model.data.AppVersionStatusData;

public class UpgradeVersionPageDetailActivty extends BaseActivity{

    private NetworkImageView imgvDetail;
    private TextView tvMessage;
    private AppVersionStatusData appData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeUi();
    }

    private void initializeUi() {
        setContentView(R.layout.activity_upgrade_version_page_detail);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        imgvDetail = (NetworkImageView) findViewById(R.id.imgvDetail);
        getBundleArguments();
    }

    private void getBundleArguments() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The "image" extra is optional; the image view is only given a URL when the key
            // exists and its value is non-null.
            if (getIntent().getExtras().containsKey("image")) {
               String image =getIntent().getExtras().getString("image");
                if (image != null)
                    imgvDetail.setImageUrl(image,QuavodorApplication.getInstance().getImageLoader());
            }
            // The "data" extra is read whenever any extras exist, and its message is shown only if
            // non-null.
            appData = (AppVersionStatusData)getIntent().getExtras().getSerializable("data");
            String message = appData.getMessage();
            if (message != null)
                tvMessage.setText(message);
        }
    }



    /**
     * Dispatches by view id: skip opens onboarding with no arguments, and update opens the store
     * page for this app's own package name.
     */
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btnSkip:
                openActivity(OnBoardingActivity.class, null);
                break;
            case R.id.btnUpdate:
                Utils.showInMarket(this, this.getApplication().getPackageName());
                break;
        }
    }
}
