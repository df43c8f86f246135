/*
 * Editor callbacks for replying to the feedback report reportId; requests to insert books or
 * images are ignored. Submit first checks connectivity. It then builds a signed form with the user
 * name, report id, action and content, and attaches a response listener. Finally it shows a
 * cancellable progress dialog and posts the form, URL-encoded as UTF-8, to the feedback reply URL.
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

class FeedbackSubmitListener implements ZyEditorHelper.IInteractListener {

    final JavascriptAction action;
    final String reportId;

    FeedbackSubmitListener(JavascriptAction action, String reportId) {
        this.action = action;
        this.reportId = reportId;
    }

    @Override
    public void insertBook(ZyEditorView editorView, String book) {
    }

    @Override
    public void insertImg(ZyEditorView editorView) {
    }

    @Override
    public void submit(ZyEditorView editorView, String content) {
        int netType = PluginRely.getNetTypeImmediately();
        // A network type of -1 counts as offline, so only an error toast is shown and no request
        // is sent.
        if (netType == -1) {
            APP.showToast(R.string.network_general_error);
        } else {
            String url = URL.appendURLParam(URL.URL_FEEDBACK_REPLY);
            ArrayMap<String, String> params = new ArrayMap<>();
            String userName = PluginRely.getUserName();
            params.put("usr", userName);
            // When signing runs only usr is in the map; id, act and content are added afterwards,
            // so moving these lines changes what signParams sees.
            BaseAccountRequest.signParams(params);
            params.put("id", this.reportId);
            params.put("act", "reply");
            params.put("content", content);

            HttpChannel request = new HttpChannel();
            FeedbackResponseListener listener = new FeedbackResponseListener(this, editorView);
            request.setOnHttpEventListener(listener);

            try {
                String loadingText = APP.getResources().getString(R.string.editor_submit_loading);
                // Cancelling the progress dialog cancels this same request through the cancel
                // listener.
                ProgressCancelListener cancelListener = new ProgressCancelListener(this, request);
                APP.showProgressDialog(APP.getCurrActivity(), loadingText, cancelListener);
                byte[] body = Util.getUrledParamStr(params).getBytes("UTF-8");
                request.getUrlString(url, body);
            } catch (UnsupportedEncodingException e) {
                ;
            }
        }

    }
}
