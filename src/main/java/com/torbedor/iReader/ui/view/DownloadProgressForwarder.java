package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.core.serializedEpub.task.ChapPackDownloadTask;

class DownloadProgressForwarder implements ChapPackDownloadTask.ChapPackDownloadProgressListener {
    final ChapterDirectoryView owner;

    DownloadProgressForwarder(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEventProgress(ChapPackDownloadTask.ProgressInfo progress, boolean started) {
        // Forwards the last chapter minus one as the last argument, so a last chapter of 1 arrives as 0.
        this.owner.updateDownloadProgress(started, progress.mNextStartChapId, progress.mStartChapId, progress.mMaxChapId - 1);
    }
}
