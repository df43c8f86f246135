package com.torbedor.iReader.ui.view;

import download.DownloadTask;

class DownloadProgressRelay implements DownloadTask.ProgressListener {
    final ChapterDirectoryView owner;

    DownloadProgressRelay(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override  // download.DownloadTask$ProgressListener
    public void onEventProgress(DownloadTask.Progress progress, boolean started) {
        // Same mapping as the forwarder: a count of 1 arrives as 0, and started is passed through.
        this.owner.updateDownloadProgress(started, progress.current, progress.total, progress.count - 1);
    }
}
