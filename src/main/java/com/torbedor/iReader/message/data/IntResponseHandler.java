/*
 * Turns the raw reply of a type-and-id request into an ApiResult and hands it, or any failure, to
 * the ActionCallback.
 */
package com.torbedor.iReader.message.data;

class IntResponseHandler implements ResponseListener<String> {
	final MessageApi owner;
	final ActionCallback callback;

	IntResponseHandler(MessageApi owner_, ActionCallback callback_) {
		this.owner = owner_;
		this.callback = callback_;
	}

	@Override
	public void onSuccess(String rawData) {
		try {
			// A reply whose code is not 0 throws here, so it reaches onActionFailed instead of
			// onActionSuccess.
			ApiResult<Object> result = MessageJsonParser.parseResult(rawData);
			callback.onActionSuccess(result);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onActionFailed(e);
		}
	}

	@Override
	public void onFailure(Exception e) {
		callback.onActionFailed(e);
	}
}
