/*
 * Runs on the activity's behalf to create its progress dialog helper if needed and attach a cancel
 * callback with its payload.
 */
package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.app.APP;

class DialogListenerRunnable implements Runnable {
    final ActivityBase activity;
    final APP.CancelCallback listener;
    final Object data;

    DialogListenerRunnable(ActivityBase activity, APP.CancelCallback listener, Object data) {
        this.activity = activity;
        this.listener = listener;
        this.data = data;
    }

    @Override
    public void run() {
        this.activity.ensureProgressDialog();
        // The null check guards the case where ensureProgressDialog still leaves no helper; the
        // listener is then silently dropped.
        if (this.activity.mProgressDialogHelper != null) this.activity.mProgressDialogHelper.setDialogListener(this.listener, this.data);
    }
}
