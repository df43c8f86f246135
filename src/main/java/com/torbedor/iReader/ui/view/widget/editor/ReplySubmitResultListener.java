/*
 * Handles the HTTP result of one reply submit for the editor it came from. The progress dialog is
 * hidden first on every outcome. A response whose code is 0 closes the editor on the main thread;
 * any other code, an empty body or a parse error ends in a toast.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpNetListener;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

/**
 * Result of the reply submit: hides the progress dialog; code 0 closes the editor, anything else
 * shows the server's msg (or the network error text).
 */
final class ReplySubmitResultListener implements HttpNetListener
{
	final ReplySubmitListener owner;
	final String text;
	final ZyEditorView editorView;
	
	ReplySubmitResultListener(ReplySubmitListener owner, String text, ZyEditorView editorView)
	{
		this.owner = owner;
		this.text = text;
		this.editorView = editorView;
	}
	
	@Override
	public void Handle(HttpChannel httpChannel)
	{
		APP.hideProgressDialog();
		String msg = null;
		try
		{
			String response = httpChannel.getResponseString();
			if (!StringUtil.isEmpty(response))
			{
				JSONObject jsonObject = new JSONObject(response);
				// A missing code counts as -1, which is treated as a failure.
				if (jsonObject.optInt("code", -1) == 0)
				{
					// Closing the editor changes views, so it goes through runOnMainThread. The
					// early return skips the toast.
					IreaderApplication.getInstance().runOnMainThread(new CloseEditorRunnable(this));
					return;
				}
				msg = jsonObject.optString("msg");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// msg stays null for an empty body or a parse failure, and optString gives an empty string
		// when msg is absent. All of these cases show the generic network error.
		if (StringUtil.isEmpty(msg))
		{
			APP.showToast(R.string.network_general_error);
		}
		else
		{
			APP.showToast(msg);
		}
	}
}
