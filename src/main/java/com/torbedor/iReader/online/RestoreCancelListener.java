/*
 * Progress-dialog cancel callback for a restore: it marks the manager's dialog as not shown, so
 * the result listener won't hide it.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;

class RestoreCancelListener implements APP.CancelCallback {
    final BackupRestoreManager manager;

    RestoreCancelListener(BackupRestoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel(Object obj) {
        manager.progressShowing = false;
    }
}
