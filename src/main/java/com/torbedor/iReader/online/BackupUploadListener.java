/*
 * Turns upload event codes into backup sync callbacks on the owning task's listener: code 0
 * reports an error, code 5 reports a success, and every other code is ignored.
 */
package com.torbedor.iReader.online;

import com.torbedor.net.OnUploadEventListener;

class BackupUploadListener implements OnUploadEventListener {

    final BackupTask owner;

    BackupUploadListener(BackupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onUploadEvent(int eventType, Object data) {
        switch (eventType) {
            case 0:
                // When the listener is null the event is dropped, and execution then falls through
                // to the break.
                if (this.owner.listener != null) {
                    this.owner.listener.onError(SyncType.BACKUP);
                }
            case 1:
            case 2:
            default:
                break;
            case 3:
                break;
            case 5:
                if (this.owner.listener != null) {
                    this.owner.listener.onSuccess(SyncType.BACKUP);
                }
        }

    }
}
