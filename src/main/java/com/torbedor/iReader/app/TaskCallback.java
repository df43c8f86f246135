/*
 * Declares success and failure callbacks for a task's completion.
 */
package com.torbedor.iReader.app;

/**
 * 任务执行成功或执行失败的回调
 */

public interface TaskCallback {
    void onSucceed();

    void onFail();
}
