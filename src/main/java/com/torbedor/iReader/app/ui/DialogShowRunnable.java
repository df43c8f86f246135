/*
 * When run, shows the activity's progress dialog with the given text, creating the helper first if
 * needed.
 */
package com.torbedor.iReader.app.ui;

class DialogShowRunnable implements Runnable {
    final ActivityBase activity;
    final String text;


    DialogShowRunnable(ActivityBase activity, String text) {
        this.activity = activity;

        this.text = text;
    }

    @Override
    public void run() {
        // Any throwable is printed and swallowed, so failures never escape run.
        try {
            activity.ensureProgressDialog();
            // ensureProgressDialog may still leave the helper null, and then nothing is shown.
            if (activity.mProgressDialogHelper != null) {
                activity.mProgressDialogHelper.show(text);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
