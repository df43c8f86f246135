/*
 * Runs a chapter-pack download through the read-order dispatcher. It passes a
 * ChapPackDownloadCallback that reads bookTitle back from this task to report failure;
 * IntentLinkHandler.startDownload posts the task to the main thread.
 */
package com.torbedor.iReader.Entrance;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;

import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

final class ChapPackDownloadTask implements Runnable {
    final ChapPackFeeInfo feeInfo;
    final String bookTitle;

    ChapPackDownloadTask(ChapPackFeeInfo feeInfo, String bookTitle) {
        this.feeInfo = feeInfo;
        this.bookTitle = bookTitle;
    }

    @Override
    public void run() {
        ReadOrderTaskDispatcher.getInstance().download(4, feeInfo, new ChapPackDownloadCallback(this), null);
    }
}
