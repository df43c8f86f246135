package com.torbedor.iReader.voice.base;

/**
 * Outcome of an audio book action (purchase, asset query).
 */
public interface VoiceActionCallback<T> {

    void onActionSuccess(T data);

    void onActionFailed(T data);

    void onActionCancel(T data);
}
