/*
 * Upload listener set by DownloadAllClickListener. It hides the progress dialog, shows a failure
 * toast unless both flags are true, detaches itself, clears the owner's syncTask and then restarts
 * the sync on the UI thread.
 */
package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import app.readtime.ReadStatTracker;

class SyncFinishCallback implements ReadStatTracker.UploadListener {
    final DownloadAllClickListener owner;

    SyncFinishCallback(DownloadAllClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override  // app.readtime.ReadStatTracker$UploadListener
    public void onUploadState(boolean success, boolean upload) {
        APP.hideProgressDialog();
        boolean zSuc = success && upload;
        if(!zSuc) {
            APP.showToast("进度同步失败");
        }
        owner.owner.syncTask.setUploadListener(null);
        // With syncTask cleared, the next sync click calls startSync directly.
        owner.owner.syncTask = null;
        Util.runOnUiThread(new RestartSyncTask(this));
    }
}
