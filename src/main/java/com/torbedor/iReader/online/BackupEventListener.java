/*
 * Turns a backup's upload events into OnBackupRestoreListener calls: event 0 reports an error and
 * event 5 a success, while event 3 and any other event are ignored.
 */
package com.torbedor.iReader.online;

import com.torbedor.net.OnUploadEventListener;

class BackupEventListener implements OnUploadEventListener {
    final BackupTask backupTask;

    BackupEventListener(BackupTask backupTask) {
        this.backupTask = backupTask;
    }

    @Override
    public void onUploadEvent(int event, Object obj) {

        switch (event) {
            case 0:
                // The task's listener is read when the event arrives, so a listener set after init
                // still gets the call; a null listener makes the event silent.
                if (backupTask.listener != null)
                    backupTask.listener.onError(SyncType.BACKUP);
                break;
            case 3:
                break;
            case 5:
                if (backupTask.listener != null)
                    backupTask.listener.onSuccess(SyncType.BACKUP);
                break;
        }
    }
}
