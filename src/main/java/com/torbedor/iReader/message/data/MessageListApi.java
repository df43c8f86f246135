/*
 * Sends one paged list request by POST and delivers the parsed ApiResult<MessageListData>, or an
 * exception, to the listener.
 */
package com.torbedor.iReader.message.data;

public class MessageListApi {
	public void fetchMessageList(String url_, String type_, String turnType_, int lastId_ , int pageSize_ , ResponseListener<ApiResult<MessageListData>> callback_) {
		new MessageRequest(url_, type_, turnType_, lastId_, pageSize_).postNewMessageCount(new MessageListResponseHandler(this, callback_));
	}
}
