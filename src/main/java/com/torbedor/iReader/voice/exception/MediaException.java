package com.torbedor.iReader.voice.exception;

import com.torbedor.aac.player.AacError;

/**
 * A playback failure of the player or its source; its message is shown to the user.
 */
public class MediaException extends Exception {

    public final AacError mError;

    public MediaException(String message, AacError error) {
        super(message);
        mError = error;
    }
}
