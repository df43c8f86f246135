/*
 * Click handler for the sync-progress button that first applies the quick-click and
 * NetworkUtil.isDeviceUnsupported checks. With no reading-stat tracker set, it starts the owner's
 * catalog sync directly. Otherwise it shows a progress dialog and uploads the tracker's data, and
 * SyncFinishCallback starts the sync once the upload reports back.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

class DownloadAllClickListener implements View.OnClickListener {
    final ChapterDirectoryView owner;

    DownloadAllClickListener(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (Util.inQuickClick()){
            return;
        }
        if (NetworkUtil.isDeviceUnsupported()){
            APP.showToast(R.string.network_general_error);
            return;
        }
        if (this.owner.syncTask == null) {
            this.owner.startSync();
        } else {
            APP.showProgressDialog(APP.getString(R.string.dealing_tip));
            this.owner.syncTask.setUploadListener(new SyncFinishCallback(this));
            this.owner.syncTask.uploadData(false);
        }
    }
}
