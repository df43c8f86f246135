/*
 * Parses a list reply and forwards the result to the listener. Parse errors and non-zero codes
 * reach onFailure as thrown.
 */
package com.torbedor.iReader.message.data;

import android.accounts.NetworkErrorException;

class MessageListResponseHandler implements ResponseListener<String> {
	final MessageListApi owner;
	final ResponseListener callback;

	MessageListResponseHandler(MessageListApi owner_, ResponseListener callback_) {
		this.owner = owner_;
		this.callback = callback_;
	}

	@Override
	public void onSuccess(String response) {
		try {
			ApiResult<MessageListData> result = MessageJsonParser.parseMessageList(response);
			callback.onSuccess(result);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(e);
		}
	}

	@Override
	public void onFailure(Exception e) {
		// The transport exception is replaced by a new NetworkErrorException, so the listener
		// never sees the original cause.
		callback.onFailure(new NetworkErrorException());
	}
}
