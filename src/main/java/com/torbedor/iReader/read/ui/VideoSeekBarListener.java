/*
 * While the user drags, it removes pending messages 1 and 2 from the owner's handler. On release
 * it seeks to the bar's progress, which is in milliseconds because the bar's max is the video
 * duration. It then reposts message 1 after 5 seconds and message 2 immediately.
 */
package com.torbedor.iReader.read.ui;

import android.widget.SeekBar;

class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoViewInBook helper;

    VideoSeekBarListener(VideoViewInBook owner) {
        helper = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        helper.mHandler.removeMessages(1);
        helper.mHandler.removeMessages(2);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        helper.mediaView.seekTo(seekBar.getProgress());
        helper.mHandler.sendEmptyMessageDelayed(1, 5000L);
        helper.mHandler.sendEmptyMessage(2);
    }
}
