package com.torbedor.iReader.ui.view.widget.editor;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;

/**
 * Cancelling the submit progress dialog cancels the reply request.
 */
final class ZyEditorHelper$4$2 implements APP.CancelCallback
{
	final ZyEditorHelper$4 owner;
	final HttpChannel request;
	
	ZyEditorHelper$4$2(ZyEditorHelper$4 owner, HttpChannel request)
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
