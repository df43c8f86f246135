package com.torbedor.iReader.read.ui;

import android.media.MediaPlayer;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

/**
 * The book audio could not be played: the controller stops and the failure is shown.
 */
class AudioErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayerController controller;

    AudioErrorListener(AudioPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        controller.stop();
        APP.showToast(R.string.book_video_failure);
        return true;
    }
}
