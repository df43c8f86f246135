package com.torbedor.iReader.message.data;

import android.accounts.NetworkErrorException;

import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.AbsHttpChannel;

/**
 * Forwards HttpChannel events for a POST to a ResponseListener. Only operations 0 and 5 produce a
 * callback; every other event is ignored.
 */
class NewCountHttpListener implements OnHttpEventListener {
	final MessageRequest request;
	final ResponseListener callback;

	NewCountHttpListener(MessageRequest req_, ResponseListener callback_) {
		this.request = req_;
		this.callback = callback_;
	}

	@Override
	public void onHttpEvent(AbsHttpChannel request_, int operation, Object param) {
		switch (operation) {
		case 0: // request failed
			// The failure carries no detail from the request, only a new NetworkErrorException.
			callback.onFailure(new NetworkErrorException());
			break;
		case 5: // response text received
			callback.onSuccess((String) param);
			break;
		}
	}
}
