/*
 * Validates a GET reply with parseResult but discards the ApiResult. Success passes the raw text,
 * and failures pass the exception's toString text rather than the exception.
 */
package com.torbedor.iReader.message.data;

class StringResponseHandler implements ResponseListener<String> {
	final MessageApi owner;
	final ActionCallback callback;

	StringResponseHandler(MessageApi owner_, ActionCallback callback_) {
		this.owner = owner_;
		this.callback = callback_;
	}

	@Override
	public void onSuccess(String rawData) {
		try {
			MessageJsonParser.parseResult(rawData);
			callback.onActionSuccess(rawData);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onActionFailed(e.toString());
		}
	}

	@Override
	public void onFailure(Exception e) {
		callback.onActionFailed(e.toString());
	}
}
