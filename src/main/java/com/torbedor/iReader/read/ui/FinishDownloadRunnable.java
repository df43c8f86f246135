/*
 * Posted by PrepareDownloadListener with a parsed DownloadInfo. It creates a ChapDownloadTask and
 * stores it on the activity, marks the activity as downloading, records the task's save path as
 * the book path, and queues the task with the activity's download callback.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.iReader.core.serializedEpub.task.ChapDownloadTask;

class FinishDownloadRunnable implements Runnable {

    final PrepareDownloadListener parent;
    final DownloadInfo info;

    FinishDownloadRunnable(PrepareDownloadListener prepare, DownloadInfo downloadInfo) {
        this.parent = prepare;
        this.info = downloadInfo;
    }

    @Override
    public void run()
    {
        // If the activity is already finishing, no task is created or queued.
        if (parent.activity.isFinishing())
            return;

        ChapDownloadTask task = new ChapDownloadTask(info);
        parent.activity.downloadTask = task;
        parent.activity.isDownloading = true;

        // A null bundle only skips recording the save path; the task is still queued.
        if (parent.activity.bundle != null)
            parent.activity.bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, task.getSavePath());
        ReadOrderTaskManager.getInstance().addTask(parent.activity.downloadTask, parent.activity.downloadCallback);
    }
}
