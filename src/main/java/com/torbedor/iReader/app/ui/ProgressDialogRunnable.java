/*
 * Deferred call that registers a cancel callback on the activity and then shows a progress dialog
 * with the message.
 */
package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.app.APP;

class ProgressDialogRunnable implements Runnable {
    final ActivityBase activity;
    final APP.CancelCallback listener;
    final String message;


    ProgressDialogRunnable(ActivityBase activity, APP.CancelCallback listener, String message) {
        this.activity = activity;
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        // Unlike DialogListenerProgressRunnable, no data object is passed along with the callback.
        activity.setDialogListener(listener, null);
        activity.showProgressDialog(message);
    }
}
