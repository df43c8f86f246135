/*
 * Watches a chapter-pack download and, only when the task reports failure, shows a toast that
 * names the book, taken from the owning ChapPackDownloadTask.
 */
package com.torbedor.iReader.Entrance;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;

class ChapPackDownloadCallback implements TaskObserver {
    final ChapPackDownloadTask task;

    ChapPackDownloadCallback(ChapPackDownloadTask task) {
        this.task = task;
    }

    @Override
    public void update(TaskObservable task, boolean result, Object msg) {
        // A successful result is ignored, and so is the message.
        if (!result)
            APP.showToast(this.task.bookTitle + APP.getString(R.string.download_fail));
    }
}
