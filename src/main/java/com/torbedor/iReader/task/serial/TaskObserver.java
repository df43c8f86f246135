package com.torbedor.iReader.task.serial;

/**
 * Told by a TaskObservable when its task ends: finished is true on success, data carries the
 * result or the cause of the failure.
 */
public interface TaskObserver {
    void update(TaskObservable observable, boolean finished, Object data);
}
