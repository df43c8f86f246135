/*
 * Forwards HttpChannel events for a GET to a ResponseListener. Only operations 0 and 5 call back;
 * all others are ignored.
 */
package com.torbedor.iReader.message.data;

import android.accounts.NetworkErrorException;

import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.AbsHttpChannel;

class NewCountGetHttpListener implements OnHttpEventListener {
	final MessageRequest request;
	final ResponseListener callback;

	NewCountGetHttpListener(MessageRequest req_, ResponseListener callback_) {
		this.request = req_;
		this.callback = callback_;
	}

	@Override
	public void onHttpEvent(AbsHttpChannel request_, int operation, Object param) {
		switch (operation) {
		case 0: // request failed
			// The listener gets a fresh NetworkErrorException, carrying nothing from request_ or
			// param.
			callback.onFailure(new NetworkErrorException());
			break;
		case 5: // response text received
			// param must be a String for this operation, or the cast throws.
			callback.onSuccess((String) param);
			break;
		}
	}
}
