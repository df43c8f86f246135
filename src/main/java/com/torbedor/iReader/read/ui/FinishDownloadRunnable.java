package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;

import download.DownloadCenter;
import download.DownloadTask;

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
        // The post may run after the activity began finishing. In that case no task is created.
        if (parent.activity.isFinishing())
            return;

        DownloadTask task = new DownloadTask(info);
        parent.activity.downloadTask = task;
        parent.activity.isDownloading = true;

        // The bundle may be null. The task is still registered below.
        if (parent.activity.bundle != null)
            parent.activity.bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, task.getSavePath());
        // The task is registered with the field set above and the activity's download callback.
        DownloadCenter.getInstance().addTask(parent.activity.downloadTask, parent.activity.downloadCallback);
    }
}
