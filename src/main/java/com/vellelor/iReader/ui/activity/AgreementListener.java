package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.app.APP;

import permission.PermissionHelper;

class AgreementListener implements PermissionHelper.AgreementCallback {
    final WelcomeActivity activity;

    AgreementListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean agreed) {
        // On refusal the theme is set up and the permission group is marked as requested. On
        // agreement the bookshelf is opened.
        if (!agreed) {
            APP.initTheme();
            activity.setCurrentActivity();
            PermissionHelper.markRequested(PermissionHelper.getPermissions(PermissionHelper.PERMISSION_GROUP));
        } else {
            activity.launchBookShelf();
        }
    }
}
