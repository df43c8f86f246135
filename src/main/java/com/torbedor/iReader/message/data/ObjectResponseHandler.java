/*
 * Checks the reply of a type-only POST with parseResult and hands the ApiResult to
 * onActionSuccess. Bad JSON, a non-zero code or a transport error goes to onActionFailed.
 */
package com.torbedor.iReader.message.data;

class ObjectResponseHandler implements ResponseListener<String>{
	final MessageApi owner;
	final ActionCallback callback;

	ObjectResponseHandler(MessageApi owner_, ActionCallback callback_) {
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
