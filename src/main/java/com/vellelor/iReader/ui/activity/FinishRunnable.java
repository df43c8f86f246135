/*
 * Closes the given welcome activity when run, but only while APP.welcomeActivity is still set.
 */
package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.app.APP;

class FinishRunnable implements Runnable {

	final WelcomeActivity activity;

	FinishRunnable(WelcomeActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		if (APP.welcomeActivity != null) {
			activity.finish();
			// Clearing it makes any later run do nothing.
			APP.welcomeActivity = null;
		}
	}
}
