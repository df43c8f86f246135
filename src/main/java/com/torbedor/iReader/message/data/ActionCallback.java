package com.torbedor.iReader.message.data;

/**
 * The outcome of one message action (read, delete, clear, has-new). The handlers pass the parsed
 * reply or the raw text on success, and the error or its text on failure.
 */
public interface ActionCallback<T> {

    void onActionSuccess(T result);

    void onActionFailed(T result);
}
