/*
 * Deferred call that registers a cancel callback and its data on the activity, then shows a
 * progress dialog with the message.
 */
package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.app.APP;

class DialogListenerProgressRunnable implements Runnable {
    final ActivityBase activity;
    final APP.CancelCallback listener;
    final Object data;
    final String message;


    DialogListenerProgressRunnable(ActivityBase activity, APP.CancelCallback listener, Object data, String message) {
        this.activity = activity;
        this.listener = listener;
        this.data = data;
        this.message = message;
    }

    @Override
    public void run() {
        // The listener is set first, before the dialog is shown.
        activity.setDialogListener(listener, data);
        activity.showProgressDialog(message);
    }
}
