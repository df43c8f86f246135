package com.vellelor.iReader.ui.activity;

import permission.PermissionHelper;

class PermissionRequestTask implements Runnable {
    final WelcomeActivity activity;
    final String[] permissions;

    PermissionRequestTask(WelcomeActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        // If the group is already granted, request directly. Otherwise prepare first and request
        // again later through PermissionRetryTask.
        if (PermissionHelper.hasPermissions(activity, PermissionHelper.PERMISSION_GROUP)) {
            PermissionHelper.requestPermissions(permissions, 0, activity.mListener);
        } else {
            PermissionHelper.prepareRequest(permissions, new PermissionRetryTask(this));
        }
    }
}
