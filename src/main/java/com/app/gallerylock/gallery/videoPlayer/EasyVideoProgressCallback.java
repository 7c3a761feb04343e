package com.app.gallerylock.gallery.videoPlayer;

/**
 * Provide progress updates for video playing.
 */
public interface EasyVideoProgressCallback {

    /**
     * Receives current playback progress together with the total on each update.
     */
    void onVideoProgressUpdate(int currentProgress, int total);

}
