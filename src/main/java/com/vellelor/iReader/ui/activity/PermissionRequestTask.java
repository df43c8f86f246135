package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.Permission.PermissionUtils;

class PermissionRequestTask implements Runnable {
    final WelcomeActivity activity;
    final String[] permissions;

    PermissionRequestTask(WelcomeActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        // If the necessary permissions were asked for before, request directly. Otherwise explain
        // them first and request once the explanation is confirmed, through PermissionRetryTask.
        if (PermissionUtils.isRequested(PermissionUtils.NECESSARY_PERMISSIONS)) {
            PermissionUtils.requestPermissionAsync(permissions, 0, activity.mListener);
        } else {
            PermissionUtils.alertNecessaryPermisson(permissions, new PermissionRetryTask(this));
        }
    }
}
