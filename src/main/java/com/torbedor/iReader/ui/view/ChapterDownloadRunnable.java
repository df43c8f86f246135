/*
 * Carries one chapter-download progress report into the directory view as a Runnable, so it can be
 * posted and run later. On success it shows a toast and refreshes the download button; otherwise
 * it sets a progress label and calls handleBatchDownload(true).
 */
package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

class ChapterDownloadRunnable implements Runnable {
    final ChapterDirectoryView owner;
    final boolean success;
    final int currentCount;
    final int totalCount;
    final int chapterIndex;

    ChapterDownloadRunnable(ChapterDirectoryView view, boolean completed, int current, int total, int chapterIndex) {
        this.owner = view;
        this.success = completed;
        this.currentCount = current;
        this.totalCount = total;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void run() {
        if (success) {
            APP.showToast(R.string.chap_download_success);
            owner.refreshDownloadButton();
        } else {
            String format = APP.getString(R.string.chap_download_progress);
            // The label is the chap_download_progress format filled with the view's formatPercent
            // text for currentCount of totalCount.
            owner.downloadView.setText(String.format(format,
                    owner.formatPercent(currentCount, totalCount, chapterIndex)));
            owner.handleBatchDownload(true);
        }
        // Both branches end by calling refreshItemsAfter with chapterIndex.
        owner.refreshItemsAfter(chapterIndex);
    }
}
