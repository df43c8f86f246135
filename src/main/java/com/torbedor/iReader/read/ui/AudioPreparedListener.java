/*
 * Runs when the MediaPlayer for one audio path is prepared. Unless the controller's playStopped
 * flag is set, it starts playback, records the path as current, attaches the player bar to the
 * controller's container and wires the bar's buttons back to the controller.
 */
package com.torbedor.iReader.read.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.read.iReader.plugin.R;

/**
 * The book audio is ready: it starts, becomes the current path, and the player bar (play/pause
 * toggles through play(path), stop ends it) is put at the bottom of the reading container.
 */
class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayerController controller;
    final String path;

    AudioPreparedListener(AudioPlayerController controller, String path) {
        this.controller = controller;
        this.path = path;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A stop asked for while preparing wins: the prepared player is never started and no bar
        // appears.
        if (controller.playStopped) {
            return;
        }
        mp.start();
        controller.currentPath = path;
        // The parent checks keep a later preparation from adding a view that is already attached,
        // which Android rejects with an exception.
        if (controller.audioView.getParent() == null) {
            controller.playerFrame.addView(controller.audioView);
        }
        if (controller.playerFrame.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
            controller.container.addView(controller.playerFrame, lp);
        }
        if (controller.audioView.mPlayView != null) {
            // The pause icon is shown because playback has just started; the click hands this same
            // path back to play.
            controller.audioView.mPlayView.setBackgroundResource(R.drawable.book_view_audio_pause);
            controller.audioView.mPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.play(path);
                }
            });
        }
        if (controller.audioView.mStopView != null) {
            controller.audioView.mStopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.stop();
                }
            });
        }
        // The callback is optional; when it is set, its window is shown once playback runs.
        if (controller.callback != null) {
            controller.callback.showTtsWindow();
        }
    }
}
