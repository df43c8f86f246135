/*
 * Stops the owning VideoViewInBook when the player reaches the end of the media. This also runs
 * after VideoErrorListener returns false.
 */
package com.torbedor.iReader.read.ui;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoViewInBook helper;

    VideoCompletionListener(VideoViewInBook owner) {
        helper = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        helper.stopVideo();
    }
}
