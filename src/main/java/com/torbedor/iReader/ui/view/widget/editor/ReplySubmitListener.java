/*
 * Sends a reply to the server. ZyEditorHelper.showEditorView uses it when a caller opens the
 * editor without its own interact listener. submit checks the network and builds a form with the
 * user, circle, content, an optional topic and the source. It then posts the form through an
 * HttpChannel whose result goes to a ReplySubmitResultListener, while a progress dialog holds a
 * ReplyCancelCallback bound to the same request. Inserting images and books does nothing here.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.BaseAccountRequest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import java.io.UnsupportedEncodingException;

final class ReplySubmitListener
	implements ZyEditorHelper.IInteractListener
{
	final String circleId;
	final String replyTopicId;
	final String source;
	
	ReplySubmitListener(String circleId, String replyTopicId, String source)
	{
		this.circleId = circleId;
		this.replyTopicId = replyTopicId;
		this.source = source;
	}
	
	@Override
	public void insertBook(ZyEditorView editorView, String bookId) {}
	
	@Override
	public void insertImg(ZyEditorView editorView) {}
	
	@Override
	public void submit(ZyEditorView editorView, String text)
	{
		// A net type of -1 shows an error toast and sends nothing.
		if (PluginRely.getNetTypeImmediately() == -1)
		{
			APP.showToast(R.string.network_general_error);
			return;
		}
		String url = URL.appendURLParam(URL.URL_EDITOR_REPLY);
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put("usr", PluginRely.getUserName());
		// signParams runs while the map holds only usr, and every later field is added after it.
		BaseAccountRequest.signParams(params);
		params.put(ZyEditorHelper.BUNDLE_SUBMIT_CIRCLEID, circleId);
		params.put("content", text);
		// With no reply topic id, the request carries no topicId field at all.
		if (!StringUtil.isEmpty(replyTopicId)) {
			params.put("topicId", replyTopicId);
		}
		params.put(ZyEditorHelper.BUNDLE_SUBMIT_SOURCE, source);
		HttpChannel request = new HttpChannel();
		// The result listener gets this sender, the submitted text and the editor view, so it can
		// act on the editor once the server answers.
		request.setOnHttpEventListener(new ReplySubmitResultListener(this, text, editorView));
		try
		{
			APP.showProgressDialog(APP.getCurrActivity(), APP.getResources().getString(R.string.editor_submit_loading), new ReplyCancelCallback(this, request));
			// The parameters are URL-encoded into one string and sent as its UTF-8 bytes.
			request.getUrlString(url, Util.getUrledParamStr(params).getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e) {}
	}
}
