/*
 * Handles the result of the welcome screen's permission request. A refusal applies the theme,
 * calls setCurrentActivity and records the necessary permissions as requested, while agreement
 * opens the bookshelf.
 */
package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.app.APP;

import com.torbedor.iReader.Permission.PermissionUtils;

class AgreementListener implements PermissionUtils.PermissonListener {
    final WelcomeActivity activity;

    AgreementListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequested(boolean agreed) {
        if (!agreed) {
            APP.initTheme();
            activity.setCurrentActivity();
            // Once the permissions are marked, PermissionRequestTask requests them directly next
            // time instead of showing the explanation first.
            PermissionUtils.markRequested(PermissionUtils.NECESSARY_PERMISSIONS);
        } else {
            activity.launchBookShelf();
        }
    }
}
