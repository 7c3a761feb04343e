/*
 * Reads the hidden video passed in the "uri" extra and titles the action bar with its display
 * name. It then starts playing the vault copy at once, with a MediaController for pausing and
 * seeking.
 */
package com.app.gallerylock.gallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.app.gallerylock.R;
import com.app.gallerylock.data.HideVideo;

/**
 * Plays a hidden video from its place in the vault.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Despite its name, this extra must hold a whole serialized HideVideo row.
        HideVideo hideVideo = (HideVideo) getIntent().getSerializableExtra("uri");
        getSupportActionBar().setTitle(hideVideo.getDisplayName());
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(hideVideo.getNewPathUrl());
        videoView.start();
    }
}
