/*
 * Full-screen activity that shows the pages of the "data" extra in a pager through
 * ScreenPagerAdapter. setFullScreenMode runs before initializeUi, because a window feature must be
 * requested before setContentView adds content. Without extras, the pager is left with no adapter.
 */
package com.quavodor.ncert.modules.user.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.modules.user.model.data.AppVersionStatusData;

public class UpgradeVersionSlideshowActivty extends BaseActivity{

    private ViewPager viewPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenMode(this);
        initializeUi();
    }

    private void initializeUi() {
        setContentView(R.layout.activity_upgrade_version_page_detail);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        getBundleArguments();
    }

    private void getBundleArguments() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            AppVersionStatusData appData = (AppVersionStatusData) getIntent().getExtras().getSerializable("data");

            viewPager.setAdapter(new ScreenPagerAdapter(this,appData));
        }
    }

    /**
     * Static so any activity can use it: it drops the title bar and sets the fullscreen window
     * flag, and must be called before that activity's setContentView.
     */
    public static void setFullScreenMode(Activity activity){
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
