/*
 * Editor callbacks for replying to one feedback entry; only submit does anything, and the image
 * and book inserts are left empty. submit checks the network, builds the signed form for the
 * reply, shows a cancellable progress dialog and posts the form. FeedbackHttpListener handles the
 * answer, and FeedbackCancelListener cancels the request when the dialog is dismissed.
 */
package com.torbedor.iReader.online;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.BaseAccountRequest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import java.io.UnsupportedEncodingException;

class FeedbackReplySubmitListener implements ZyEditorHelper.IInteractListener {
    final JavascriptAction action;
    final String feedbackId;

    FeedbackReplySubmitListener(JavascriptAction action, String feedbackId) {
        this.action = action;
        this.feedbackId = feedbackId;
    }

    @Override
    public void insertImg(ZyEditorView editorView) {
    }

    @Override
    public void insertBook(ZyEditorView editorView, String fileName) {
    }

    @Override
    public void submit(ZyEditorView editorView, String postText) {
        // A network type of -1 stops the submit before any dialog or request is made.
        if (PluginRely.getNetTypeImmediately() == -1) {
            APP.showToast(R.string.network_general_error);
            return;
        }
        String url = URL
                .appendURLParam(URL.URL_FEEDBACK_REPLY);
        ArrayMap<String, String> paramMap = new ArrayMap<String, String>();
        paramMap.put("usr", PluginRely.getUserName());
        // signParams runs when usr is the only entry in the map; id, act and content are added
        // after it.
        BaseAccountRequest.signParams(paramMap);
        paramMap.put("id", feedbackId);
        paramMap.put("act", "reply");
        paramMap.put("content", postText);
        HttpChannel request = new HttpChannel();
        request.setOnHttpEventListener(new FeedbackHttpListener(this, editorView));
        try {
            // The dialog goes up before the request is sent, and its cancel callback holds the
            // same request object.
            APP.showProgressDialog(
                    APP.getCurrActivity(),
                    APP.getResources().getString(
                            R.string.editor_submit_loading),
                    new FeedbackCancelListener(this, request));
            // The url-encoded form is posted as UTF-8 bytes to the feedback reply url, which
            // carries the appended parameters.
            request.getUrlString(
                    url,
                    Util.getUrledParamStr(paramMap)
                            .getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }
}
