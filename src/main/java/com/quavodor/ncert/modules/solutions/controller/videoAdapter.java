/*
 * Shows a list of VideoData items as cards in a RecyclerView. Every row inflates one layout
 * holding two cards, and onBindViewHolder makes exactly one of them visible: a promo card when the
 * item's getShowapplayout is true, otherwise a video card with title, subject and a thumbnail
 * loaded through the shared Volley ImageLoader. Tapping a video card starts the login dialog for a
 * result when no user is logged in. Otherwise it builds the video URL, sends a tracking event and
 * opens VideoActivity through the host. The context must be an Activity, and a ChapterListActivity
 * for the logged-in tap, because both branches cast it.
 */
package com.quavodor.ncert.modules.solutions.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.solutions.model.Utils.Utils;
import com.quavodor.ncert.modules.solutions.model.data.VideoData;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;

import java.util.List;

public class videoAdapter extends RecyclerView.Adapter<videoAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so getItemCount and each bind read whatever it holds
     * at that moment.
     */
    private List<VideoData> videoList;
    private Context context;
    private static final String TAG = videoAdapter.class.getSimpleName();
    /**
     * Taken once per adapter from the application instance and handed to every thumbnail view, so
     * all image requests go through one loader.
     */
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    public videoAdapter(Context context, List<VideoData> modelList) {
        this.context = context;
        this.videoList = modelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is passed so the layout params resolve.
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_horizontal_videoview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (videoList.get(position).getShowapplayout()) {

            // Both cards are set on every bind because holders are recycled: a holder that last
            // showed a promo may now get a video row, and the reverse.
            holder.cv.setVisibility(View.GONE);
            holder.cv_main_app.setVisibility(View.VISIBLE);
            String text = "<font color='#636363'> Get the </font> <font color='#d55401'> FREE</font><font color='#636363'> Quavodor app for</font>  <font color='#d55401'> MORE VIDEOS</font>.";

            holder.tvVideoText.setText(Html.fromHtml(text));
            holder.btQuavodorHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Utils.startApplication(context,"com.quavodor.school","&referrer=utm_source%3DNCERTapp%26utm_medium%3DChapterListing");
                }
            });
        } else {

            holder.cv_main_app.setVisibility(View.GONE);
            holder.cv.setVisibility(View.VISIBLE);
            // Base path and thumbnail name are joined with no separator, so the path must end with
            // its own slash: "videos/" plus "a.jpg" gives "videos/a.jpg".
            String imageUrl = videoList.get(position).getFull_video_path() + videoList.get(position).getThumbnail();
            MLog.e(TAG, "Image url" + imageUrl);


            holder.tv_topic_description.setText(videoList.get(position).getTitle());
            holder.tv_subject_name.setText(videoList.get(position).getSubject_name());
            // Shown until the network image arrives.
            holder.videothumbnail.setDefaultImageResId(R.drawable.default_textbook);
            holder.videothumbnail.setImageUrl(imageUrl, imageLoader);
            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This branch treats -1 from getLoggedInUser as no user logged in, and the
                    // login result returns to the host activity under REQUEST_TAG_LOGIN.
                    if (SharedPrefUtils.getLoggedInUser() == -1) {

                        Intent loginIntent = new Intent(context, SignUpLoginDialogActivity.class);
                        loginIntent.putExtra("ischapterclicked", true);
                        ((Activity) context).startActivityForResult(loginIntent, CommonConstant.REQUEST_TAG_LOGIN);

                    } else {
                        Bundle bundle = new Bundle();
                        // Built like the thumbnail URL, but with getFile_name in place of
                        // getThumbnail.
                        String path =videoList.get(position).getFull_video_path()+
                                videoList.get(position).getFile_name();
                        ((ChapterListActivity) context).sendTrackingEvent("Dashboard", "Header", "Select_Video");
                        bundle.putString("videoUrl",path);
                        ((ChapterListActivity) context).openActivity(VideoActivity.class,bundle);
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Not static, so the constructor can reach the adapter's context for the window service.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_subject_name;
        public TextView tv_topic_description;
        public NetworkImageView videothumbnail;
        public CardView cv;
        public CardView cv_main_app;
        public Button btQuavodorHelp;
        public TextView tvVideoText;

        ViewHolder(View xmlView) {
            super(xmlView);
            videothumbnail = (NetworkImageView) xmlView.findViewById(R.id.subject_image);
            tv_topic_description = (TextView) xmlView.findViewById(R.id.tv_topic_description);
            tv_subject_name = (TextView) xmlView.findViewById(R.id.tv_subject_name);
            cv = (CardView) xmlView.findViewById(R.id.cv);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // Width is read once per holder from the default display. At 1080 px wide, each card
            // below gets (int)(1080 * 3 / 4) = 810 px.
            float width = metrics.widthPixels;
            // Each card takes three quarters of the screen width
            LinearLayout.LayoutParams videoCardParams = new LinearLayout.LayoutParams((int) (width * 3 / 4), ViewGroup.LayoutParams.MATCH_PARENT);
            cv.setLayoutParams(videoCardParams);
            cv_main_app = (CardView) xmlView.findViewById(R.id.cv1);
            // The promo card gets the same width, so switching visibility in onBindViewHolder
            // keeps the row's card width.
            LinearLayout.LayoutParams promoCardParams = new LinearLayout.LayoutParams((int) (width * 3 / 4), ViewGroup.LayoutParams.MATCH_PARENT);
            cv_main_app.setLayoutParams(promoCardParams);
            btQuavodorHelp =(Button)xmlView.findViewById(R.id.btQuavodorHelp);
            tvVideoText =(TextView)xmlView.findViewById(R.id.tvVideoText);

        }
    }
}
