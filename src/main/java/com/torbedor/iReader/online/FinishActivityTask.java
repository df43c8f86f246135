/*
 * Delayed step of the close-activity flow that finishes the activity captured when the task was
 * scheduled.
 */
package com.torbedor.iReader.online;

import android.app.Activity;

class FinishActivityTask implements Runnable {

    final CloseActivityTask owner;
    final Activity activity;

    FinishActivityTask(CloseActivityTask owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
