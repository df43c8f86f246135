/*
 * When run, copies the activity's multi-window-bottom state into the global
 * APP.isInMultiWindowBottom flag.
 */
package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.app.APP;

class MultiWindowUpdater implements Runnable {
    final ActivityBase activity;


    MultiWindowUpdater(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        APP.isInMultiWindowBottom = activity.isInMultiWindowBottom();
    }
}
