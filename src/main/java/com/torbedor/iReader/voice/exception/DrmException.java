package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

/**
 * A playback failure caused by the audio's rights (not bought, bad or invalid data).
 */
public class DrmException extends Exception {

    public final AacError mError;

    public DrmException(String message, AacError error) {
        super(message);
        mError = error;
    }
}
