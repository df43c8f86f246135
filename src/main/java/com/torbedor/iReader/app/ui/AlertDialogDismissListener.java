/*
 * Clears the activity's mAlertDialog reference when a dialog is dismissed, so the activity stops
 * holding a dialog that is already gone.
 */
package com.torbedor.iReader.app.ui;

import android.content.DialogInterface;

import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

class AlertDialogDismissListener implements IDismissListener {
    final ActivityBase activity;


    AlertDialogDismissListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog, Object data) {
        activity.mAlertDialog = null;
    }
}
