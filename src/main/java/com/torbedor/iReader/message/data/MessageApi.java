/*
 * Entry points for message actions. Each builds a MessageRequest from the URL and arguments, and
 * pairs it with a handler that checks the reply code before calling the ActionCallback.
 */
package com.torbedor.iReader.message.data;

public class MessageApi {

	public void requestByType(String url_, String type_,
			ActionCallback<Object> callback_) {
		new MessageRequest(url_, type_).postNewMessageCount(new ObjectResponseHandler(this, callback_));
	}

	public void requestByTypeRaw(String url_, String type_,
			ActionCallback<String> callback_) {
		// The only GET path: the parameters go in the query string, and the callback gets the raw
		// reply text instead of an ApiResult.
		new MessageRequest(url_, type_).getNewMessageCount(new StringResponseHandler(this, callback_));
	}

	public void requestByTypeAndId(String url_, String type_, int id_, ActionCallback<Object> callback_) {
		new MessageRequest(url_, type_, id_).postNewMessageCount(new IntResponseHandler(this, callback_));
	}

	public void requestByTypeAndIds(String url_, String type_, String ids_, ActionCallback<Object> callback_) {
		new MessageRequest(url_, type_,ids_).postNewMessageCount(new StringIdResponseHandler(this, callback_));
	}
}
