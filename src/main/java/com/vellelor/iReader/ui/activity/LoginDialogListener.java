/*
 * Dialog footer listener that finishes the welcome activity on any event, ignoring the event code
 * and payload.
 */
package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class LoginDialogListener implements IDefaultFooterListener {

	final WelcomeActivity activity;

	LoginDialogListener(WelcomeActivity activity){
		this.activity = activity;
	}

	@Override
	public void onEvent(int what, final Object obj) {
		activity.finish();
	}
}
