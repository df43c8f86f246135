/*
 * Handles the buttons of the DRM error dialog for a book. Event 13 with a status other than 1 or 3
 * reopens the book: online books start at position zero, and type 5 books reopen through the host
 * activity. Event 11 on a two-button dialog orders the chapter or passes a store link to
 * ChapterAdHandler. Other events close the reader unless an online book allows free reading, then
 * stop speech and refresh a visible menu bar.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.read.iReader.plugin.R;

class DrmErrorFooterListener implements com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener {
    final BookBrowserFragment fragment;
    final com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo drmInfo;
    DrmErrorFooterListener(BookBrowserFragment fragment, com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo drmInfo) {
        this.fragment = fragment;
        this.drmInfo = drmInfo;
    }
    @Override
    public void onEvent(int what, Object obj) {
        if (what == 13 && !(1 == drmInfo.mStatus || 3 == drmInfo.mStatus))
        {
            if(fragment.isOnlineBook())
            {
                // A null position leaves the book's stored position unchanged before the open
                // succeeds.
                String position = com.torbedor.iReader.JNI.core.createPosition(0 , 0, false);
                if(position != null)
                {
                    fragment.mBook.setPosition(position);
                }
                fragment.onBookOpenSuccess();
            }
            else
            {
                if(fragment.mBook.getBookType() == 5)
                    fragment.hostActivity.openBook(fragment.mBook.getBookItem().mBookID , fragment.bookPath);
            }

            return;
        }
        // Event 13 with status 1 or 3 does nothing.
        if (what == 13)
            return;
        if (what == 11 && !fragment.drmSingleButton) {
            // When Device reports net type -1, code 10 is shown, and the reader closes unless it
            // is an online book that allows free reading.
            if (Device.getNetType() == -1) {
                fragment.showOpenFailCode(10);
                if (!fragment.isOnlineBook() || !fragment.freeReadAllowed) {
                    fragment.finish();
                }
                return;
            }
            fragment.mIsRefreshing = true;
            // Online books store the chapter id in mLoginChapterIndex and dispatch an order behind
            // a cancellable progress dialog; offline books set drmFlag and need a book item to
            // build the iReaderEpub link.
            if (fragment.isOnlineBook()) {
                fragment.mLoginChapterIndex = drmInfo.chapterId;
                APP.showProgressDialog(APP.getString(R.string.loading_order), new OrderProgressCancelListener(this), null);
                trace.TraceLog.getInstance().write("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + drmInfo.bookId + ",chapter=" + drmInfo.chapterId);
                com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher.getInstance().order(drmInfo.bookId, drmInfo.chapterId, null, false);
            } else {
                fragment.drmFlag = true;
                if (fragment.mBook == null || fragment.mBook.getBookItem() == null) {
                    return;
                }
                String path = "iReaderEpub://book?bookid=" + fragment.mBook.getBookItem().mBookID;
                fragment.mChapterAdHandler.handleUrl(fragment.getActivity(), fragment.mBook, path);
            }
        } else {
            if (!fragment.isOnlineBook() || !fragment.freeReadAllowed) {
                fragment.finish();
            }
            if (fragment.ttsController != null) {
                fragment.ttsController.stop(com.torbedor.iReader.Platform.Collection.behavior.BID.StopReason.fee, true);
            }
            if (fragment.mMenuBar != null && fragment.mMenuBar.isShown()) {
                fragment.mMenuBar.refreshChapUI();
            }
        }
    }
}
