/*
 * Runs once the video player is prepared. When a controller exists, it sets the seek bar range to
 * the duration, shows the formatted duration and switches the button to the pause icon. In every
 * case it then hides the loading view, clears mIsLoading and starts playback.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.view.View;

import com.torbedor.read.iReader.plugin.R;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoViewInBook helper;

    VideoPreparedListener(VideoViewInBook owner) {
        helper = owner;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onPrepared(MediaPlayer mp) {
        if (helper.mVideoControler != null) {
            int dt = helper.mediaView.getDuration();
            helper.mVideoControler.videoSeekbar.setMax(dt);
            // The duration is in milliseconds. For 3725000: 3725 s gives min 62 and hour 1, then
            // the remainders give 5 s and 2 min, shown as "01:02:05". For 95000 the hour is 0, so
            // it shows "01:35".
            int temps = dt / 1000;
            int min = temps / 60;
            int hour = min / 60;
            temps = temps % 60;
            min %= 60;
            String s;
            if (hour == 0) {
                s = String.format("%02d:%02d", new Object[]{Integer.valueOf(min), Integer.valueOf(temps)});
            } else {
                s = String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hour), Integer.valueOf(min), Integer.valueOf(temps)});
            }
            helper.mVideoControler.setDurationTime(s);
            helper.mVideoControler.videoPlayButton.setImageResource(R.drawable.book_video_controler_pause);
        }
        helper.mLoadingView.setVisibility(View.GONE);
        helper.mIsLoading = false;
        mp.start();
    }
}
