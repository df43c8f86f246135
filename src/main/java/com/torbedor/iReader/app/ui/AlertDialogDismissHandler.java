/*
 * Clears the activity's stored alert dialog reference whenever a dialog using this listener is
 * dismissed, so a dismissed dialog is no longer held.
 */
package com.torbedor.iReader.app.ui;

import android.content.DialogInterface;

import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

class AlertDialogDismissHandler implements IDismissListener {
    final ActivityBase activity;


    AlertDialogDismissHandler(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog, Object data) {
        activity.mAlertDialog = null;
    }
}
