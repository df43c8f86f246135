/*
 * Performs startup work: flags the bookshelf as started, initializes accounts, the app and its
 * network requests, prepares and runs the startup tasks, then starts the activity's file download.
 */
package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.account.AccountLoginBase;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

class InitRunnable implements Runnable {

	final WelcomeActivity activity;

	InitRunnable(WelcomeActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {

		WelcomeActivity.bookshelfStarted = true;

		AccountLoginBase.init();
		APP.initOnThread();
		APP.initNetRequestAfterEnterBookshelf();

		startup.StartupTasks.prepare();

		startup.StartupTasks.execute();

		Util.isMIUI();
		Util.isFlyme();
		activity.startFileDownload();
	}
}
