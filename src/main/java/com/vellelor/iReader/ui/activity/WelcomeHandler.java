/*
 * Android Handler that passes every received message on to the welcome activity's dispatchMessage
 * method.
 */
package com.vellelor.iReader.ui.activity;

import android.os.Handler;
import android.os.Message;

class WelcomeHandler extends Handler {


	final WelcomeActivity activity;

	WelcomeHandler(WelcomeActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dispatchMessage(msg);
	}
}
