package com.torbedor.iReader.Entrance;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

import downloadtask.DownloadCallback;
import downloadtask.DownloadTask;

class ChapPackDownloadCallback implements DownloadCallback {
    final ChapPackDownloadTask task;

    ChapPackDownloadCallback(ChapPackDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onFinish(DownloadTask task, boolean result, Object msg) {
        if (!result)
            APP.showToast(this.task.bookTitle + APP.getString(R.string.download_fail));
    }
}
