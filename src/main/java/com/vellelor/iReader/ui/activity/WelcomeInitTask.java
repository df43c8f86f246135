/*
 * Does the welcome screen's startup work in a fixed order. It sets sSkipPreload, calls
 * BaseAccountRequest.onAfterLogin and runs APP initialisation, then prepares and executes
 * StartupTasks. It calls Util.isMIUI and Util.isFlyme, and finally starts the activity's download
 * task.
 */
package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.account.BaseAccountRequest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import startup.StartupTasks;

class WelcomeInitTask implements Runnable {
    final WelcomeActivity activity;

    WelcomeInitTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WelcomeActivity.sSkipPreload = true;
        BaseAccountRequest.onAfterLogin();
        APP.initOnThread();
        APP.initNetRequestAfterEnterBookshelf();
        // prepare() runs before execute().
        StartupTasks.prepare();
        StartupTasks.execute();
        Util.isMIUI();
        Util.isFlyme();
        activity.startDownloadTask();
    }
}
