package com.torbedor.iReader.read.ui;

import android.media.MediaPlayer;

/**
 * The book audio played to its end: the controller stops and lets go of focus and receiver.
 */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayerController controller;

    AudioCompletionListener(AudioPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        controller.stop();
    }
}
