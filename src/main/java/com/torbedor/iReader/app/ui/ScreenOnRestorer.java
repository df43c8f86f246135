package com.torbedor.iReader.app.ui;

/**
 * When run, drops the keep-screen-on state through offScreenOn unless the activity's
 * mForceScreenOn is set.
 */
class ScreenOnRestorer implements Runnable {
    final ActivityBase activity;


    ScreenOnRestorer(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.mForceScreenOn) {
            activity.offScreenOn();
        }
    }
}
