package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.core.serializedEpub.task.ChapPackDownloadTask;

class DownloadProgressRelay implements ChapPackDownloadTask.ChapPackDownloadProgressListener {
    final ChapterDirectoryView owner;

    DownloadProgressRelay(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEventProgress(ChapPackDownloadTask.ProgressInfo progress, boolean started) {
        // Same mapping as the forwarder: the last chapter arrives less one, and started is passed through.
        this.owner.updateDownloadProgress(started, progress.mNextStartChapId, progress.mStartChapId, progress.mMaxChapId - 1);
    }
}
