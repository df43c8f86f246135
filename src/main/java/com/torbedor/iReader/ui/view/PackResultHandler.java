package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

import chappack.DownloadCallback;
import chappack.PackTask;

class PackResultHandler implements DownloadCallback {
    final ChapterDirectoryView owner;

    PackResultHandler(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override  // chappack.DownloadCallback
    public void onPackResult(PackTask task, boolean accepted, Object msg) {
        // Only a rejected pack is handled: the dialog is hidden and a toast shown. Accepted
        // results do nothing here.
        if(!accepted) {
            APP.hideProgressDialog();
            APP.showToast(APP.getString(R.string.pack_accept_fail));
        }
    }
}
