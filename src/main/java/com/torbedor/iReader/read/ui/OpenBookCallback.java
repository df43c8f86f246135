package com.torbedor.iReader.read.ui;

/**
 * Result of an open that goes through the network: it is recorded on the reader's handler
 * (CompleteLogTask, ErrorLogTask).
 */
class OpenBookCallback {
    final BookBrowserFragment fragment;

    OpenBookCallback(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    void onComplete(String data) {
        if (fragment.getHandler() != null) {
            fragment.getHandler().post(new CompleteLogTask(this, data));
        }
    }

    void onError(String message) {
        if (fragment.getHandler() != null) {
            fragment.getHandler().post(new ErrorLogTask(this, message));
        }
    }
}
