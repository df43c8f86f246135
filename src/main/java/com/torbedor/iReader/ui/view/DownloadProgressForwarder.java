package com.torbedor.iReader.ui.view;

import download.DownloadTask;

class DownloadProgressForwarder implements DownloadTask.ProgressListener {
    final ChapterDirectoryView owner;

    DownloadProgressForwarder(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override  // download.DownloadTask$ProgressListener
    public void onEventProgress(DownloadTask.Progress progress, boolean started) {
        // Forwards the count minus one as the last argument, so a count of 1 arrives as 0.
        this.owner.updateDownloadProgress(started, progress.current, progress.total, progress.count - 1);
    }
}
