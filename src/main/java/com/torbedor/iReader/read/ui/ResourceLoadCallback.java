/*
 * Hides the progress dialog when a resource download ends and, unless freeReadAllowed is set,
 * reports the book opened. The result flag is not checked, so a failed download proceeds too.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import task.DownloadCallback;
import task.DownloadTask;

class ResourceLoadCallback implements DownloadCallback {
    @Override
    public void onTaskFinish(DownloadTask task, boolean result, Object extra) {
        APP.hideProgressDialog();
        if (!fragment.freeReadAllowed) {
            fragment.onBookOpenSuccess();
        }
    }

    ResourceLoadCallback(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
