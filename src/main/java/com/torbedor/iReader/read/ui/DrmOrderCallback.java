/*
 * Receives the result of a DRM chapter order and hides the progress dialog first in every case. On
 * success without free reading, it reports the book opened. With free reading, it reopens the book
 * at the ordered chapter, or, when no book item is loaded, stores a marker path and posts a
 * chapter-downloaded notice and a chapter change. On failure, it stops auto scroll and tells the
 * layout core that the download failed.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;

class DrmOrderCallback implements com.torbedor.iReader.task.serial.TaskObserver {
    final BookBrowserFragment fragment;
    final com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo drmInfo;
    DrmOrderCallback(BookBrowserFragment fragment, com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo drmInfo) {
        this.fragment = fragment;
        this.drmInfo = drmInfo;
    }
    @Override
    public void update(com.torbedor.iReader.task.serial.TaskObservable downLoadTask, boolean isSuccess, Object obj) {
        APP.hideProgressDialog();
        if (isSuccess) {
            if (!fragment.freeReadAllowed) {
                fragment.onBookOpenSuccess();
                return;
            } else if (fragment.mBook == null || fragment.mBook.getBookItem() == null) {
                fragment.mDownloadPath = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                fragment.onChapterDownloaded(drmInfo.bookId, drmInfo.chapterId, false);
                fragment.postChapterChange(drmInfo.chapterId);
                return;
            } else {
                fragment.openBookWithRetry(fragment.mBook.getBookItem().mBookID, drmInfo.chapterId, true);
                return;
            }
        }
        fragment.layoutCore.onStopAutoScroll();
        fragment.layoutCore.notifyDownLoadChapFinish(false);
    }
}
