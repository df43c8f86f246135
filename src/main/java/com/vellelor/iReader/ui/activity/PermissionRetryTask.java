/*
 * Runs once the necessary-permission explanation is confirmed, and requests the parent task's
 * permissions with the same arguments PermissionRequestTask uses when requesting directly.
 */
package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.Permission.PermissionUtils;

class PermissionRetryTask implements Runnable {
    final PermissionRequestTask parent;

    PermissionRetryTask(PermissionRequestTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        PermissionUtils.requestPermissionAsync(parent.permissions, 0, parent.activity.mListener);
    }
}
