/*
 * A MediaController is anchored to the VideoView before the URI is set, and playback is requested
 * at once. The screen view is sent after playback has been started.
 */
package com.quavodor.ncert.modules.solutions.controller;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quavodor.ncert.R;
import com.quavodor.ncert.application.controller.BaseActivity;

/**
 * Plays the remote video named by the "videoUrl" extra, with the standard playback controls.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // This throws when the intent has no extras bundle. Uri.parse also throws on a null
        // "videoUrl".
        videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("videoUrl")));
        // VideoView holds this start request and begins playback once the stream is prepared.
        videoView.start();
        sendScreenView("video");
    }
}
