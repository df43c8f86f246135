/*
 * When the download ends, hides the progress dialog and posts a ChapterAcceptRunnable carrying the
 * result to activity.mHandler. The follow-up therefore runs on that handler's thread.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import task.DownloadCallback;
import task.DownloadTask;

class PostLoadCallback implements DownloadCallback {
    @Override
    public void onTaskFinish(DownloadTask task, final boolean result, Object extra) {
        APP.hideProgressDialog();
        activity.mHandler.post(new ChapterAcceptRunnable(this, result));
    }

    final Activity_BookBrowser_TXT activity;

    PostLoadCallback(Activity_BookBrowser_TXT activity) {
        this.activity = activity;
    }
}
