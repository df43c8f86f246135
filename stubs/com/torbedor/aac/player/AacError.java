/*
 * Stand-in for the error object of the AAC audio player library (com.torbedor.aac), which is
 * outside code and not part of this source: the kind of failure and a code.
 */
package com.torbedor.aac.player;

public class AacError {

    public enum ErrorType {
        DATA_BAD,
        FILE_NOT_FOUND,
        NET_CONNECT_FAIL,
        NET_INTERRUPTION,
        DRM_INVALID,
        READ_AT_CANCEL,
        PLAYER_INIT_FAIL,
        UNKNOWN
    }

    public ErrorType mErrorType;
    public int mErrorCode;

    public AacError(ErrorType type, int code) {
        mErrorType = type;
        mErrorCode = code;
    }

    @Override
    public String toString() {
        return mErrorType + "(" + mErrorCode + ")";
    }
}
