package com.torbedor.iReader.read.ui;

import android.media.MediaPlayer;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final VideoViewInBook helper;

    VideoErrorListener(VideoViewInBook owner) {
        helper = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The flag is cleared before stopping so a failed prepare doesn't leave it set.
        helper.mIsLoading = false;
        helper.stopVideo();
        APP.showToast(APP.getString(R.string.book_video_failure));
        // Returning false makes MediaPlayer also call its completion listener, so stopVideo can
        // run again.
        return false;
    }
}
