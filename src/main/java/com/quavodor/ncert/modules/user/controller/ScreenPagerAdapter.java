/*
 * Shows the image URLs of an AppVersionStatusData as pager pages, one NetworkImageView per URL,
 * each loaded through the application's ImageLoader. Tapping a page opens a detail screen with
 * that page's URL and the whole status object. The context passed in must be a BaseActivity,
 * because the click handler casts it to open that screen.
 */
package com.quavodor.ncert.modules.user.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.modules.user.model.data.AppVersionStatusData;

import java.util.ArrayList;

/**
 * One page per image URL of the version status, in list order, so page positions match the
 * pager's dot indicator.
 */
public class ScreenPagerAdapter extends PagerAdapter {

    private Context ctx;
    private AppVersionStatusData appData;
    private ArrayList<String> imageList;
    /**
     * Taken from the application once per adapter and used by every page.
     */
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    @SuppressWarnings("unchecked")
    public ScreenPagerAdapter(Context ctx, AppVersionStatusData appData) {
        this.ctx = ctx;
        this.appData = appData;
        // The cast assumes getData() holds an ArrayList of strings; a null list gives zero pages.
        this.imageList = (ArrayList<String>) appData.getData();
    }

    @Override
    public int getCount() {
        return (imageList != null ? imageList.size() : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key object, because instantiateItem returns the view it adds.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        NetworkImageView imageView = new NetworkImageView(ctx);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageUrl(imageList.get(position), imageLoader);
        // A tapped page opens on its own with the status's message.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("image", imageList.get(position));
                bundle.putSerializable("data", appData);
                ((BaseActivity) ctx).openActivity(UpgradeVersionPageDetailActivty.class, bundle);
            }
        });
        // The pager expects instantiateItem to add the page view to the container; destroyItem
        // removes that same view.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
