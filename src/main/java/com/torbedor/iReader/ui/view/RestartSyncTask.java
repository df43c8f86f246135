/*
 * Runnable that calls startSync on the directory view, reached through the callback and click
 * listener that created it.
 */
package com.torbedor.iReader.ui.view;

class RestartSyncTask implements Runnable {
    final SyncFinishCallback owner;

    RestartSyncTask(SyncFinishCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.owner.startSync();
    }
}
