/*
 * Checks the reply of an ids-list POST with parseResult and passes the ApiResult to
 * onActionSuccess. JSON errors, a non-zero code or transport errors go to onActionFailed.
 */
package com.torbedor.iReader.message.data;

class StringIdResponseHandler implements ResponseListener<String> {
	final MessageApi owner;
	final ActionCallback callback;

	StringIdResponseHandler(MessageApi owner_, ActionCallback callback_) {
		this.owner = owner_;
		this.callback = callback_;
	}

	@Override
	public void onSuccess(String rawData) {
		try {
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
