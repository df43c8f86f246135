/*
 * Finishes one activity when run; CloseCurrentPageRunnable posts it 600 ms after opening a url.
 */
package com.torbedor.iReader.online;

import android.app.Activity;

class FinishActivityRunnable implements Runnable {
    final CloseCurrentPageRunnable parent;
    final Activity activity;

    FinishActivityRunnable(CloseCurrentPageRunnable parent, Activity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
