/*
 * Progress-dialog cancel callback for a backup: it marks the manager's dialog as no longer shown,
 * so the result listener skips hiding it.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;

class BackupCancelListener implements APP.CancelCallback {
    final BackupRestoreManager manager;

    BackupCancelListener(BackupRestoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel(Object obj) {
        manager.progressShowing = false;
    }
}
