package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;

/**
 * Ends the check of an order left pending when the fee page returned: the progress dialog goes
 * and loading stops whatever the outcome. On success the pop over the page (window 900000004)
 * is closed when asked, and the chapter the order was for (mask, -1 for none) is opened.
 */
class PendingOrderCallback implements TaskObserver {

    final BookBrowserFragment fragment;
    final boolean needClosePop;
    final int mask;

    PendingOrderCallback(BookBrowserFragment fragment, boolean needClosePop, int mask) {
        this.fragment = fragment;
        this.needClosePop = needClosePop;
        this.mask = mask;
    }

    @Override
    public void update(TaskObservable observable, boolean finished, Object data) {
        fragment.hideProgressDialog();
        fragment.isLoading = false;
        if (!finished) {
            return;
        }
        if (needClosePop && fragment.mControl != null && fragment.mControl.isShowing(900000004)) {
            fragment.mControl.dissmiss(900000004);
        }
        if (mask >= 0) {
            fragment.onChapterDownloaded(fragment.getBookId2(), mask, true);
        }
    }
}
