/*
 * Keeps the HttpChannel of one reply submit and cancels it when onCancel runs. The param argument
 * is ignored.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;

/**
 * Cancelling the submit progress dialog cancels the reply request.
 */
final class ReplyCancelCallback implements APP.CancelCallback
{
	final ReplySubmitListener owner;
	final HttpChannel request;
	
	ReplyCancelCallback(ReplySubmitListener owner, HttpChannel request)
	{
		this.owner = owner;
		this.request = request;
	}
	
	@Override
	public void onCancel(Object param)
	{
		request.cancel();
	}
}
