/*
 * Reacts to the end of a backup or restore. It clears the matching busy flag on the manager, shows
 * a toast, deletes the zip at configZipPath and hides the progress dialog if it is still marked
 * shown. Success and error take the same steps and differ only in the message.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.read.iReader.plugin.R;

class BackupRestoreResultListener implements OnBackupRestoreListener {
    final BackupRestoreManager manager;

    BackupRestoreResultListener(BackupRestoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(SyncType type) {
        switch (type) {
            case BACKUP:
                manager.backingUp = false;
                APP.showToast(APP
                        .getString(R.string.backup_success));
                // The uploaded zip is no longer needed, so it is removed after a success and after
                // an error alike.
                FILE.delete(manager.configZipPath);
                break;
            case RESTORE:
                manager.restoring = false;
                APP.showToast(APP
                        .getString(R.string.restore_success));
                FILE.delete(manager.configZipPath);
                break;

            default:
                break;
        }
        // progressShowing is false once the user has cancelled the dialog, so no second hide is
        // issued; this check also runs for other SyncType values, which change no flag.
        if (manager.progressShowing) {
            APP.hideProgressDialog();
        }
    }

    @Override
    public void onError(SyncType type) {
        switch (type) {
            case BACKUP:
                manager.backingUp = false;
                APP.showToast(APP
                        .getString(R.string.backup_error));
                FILE.delete(manager.configZipPath);
                break;
            case RESTORE:
                manager.restoring = false;
                APP.showToast(APP
                        .getString(R.string.restore_error));
                FILE.delete(manager.configZipPath);
                break;

            default:
                break;
        }
        if (manager.progressShowing) {
            APP.hideProgressDialog();
        }
    }

}
