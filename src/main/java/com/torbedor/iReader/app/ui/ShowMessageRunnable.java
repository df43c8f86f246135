/*
 * Shows the activity's progress dialog with a message, creating the dialog helper first if needed.
 */
package com.torbedor.iReader.app.ui;

class ShowMessageRunnable implements Runnable {
    final ActivityBase activity;
    final String message;

    ShowMessageRunnable(ActivityBase activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Any Throwable, including one from creating or showing the dialog, is printed instead of
        // being thrown to the thread running this.
        try {
            this.activity.ensureProgressDialog();
            if (this.activity.mProgressDialogHelper == null) return;
            this.activity.mProgressDialogHelper.show(this.message);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
