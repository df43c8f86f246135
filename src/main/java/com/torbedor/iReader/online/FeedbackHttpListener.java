/*
 * Handles the HTTP result of a feedback reply. On an error event it hides the progress dialog and
 * shows a network error. On completion it parses the JSON body: code 0 shows success and hides the
 * editor on the main thread, and any other code shows the server's msg or a default failure text.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackHttpListener implements OnHttpEventListener {
    final FeedbackReplySubmitListener owner;
    final ZyEditorView editorView;

    FeedbackHttpListener(FeedbackReplySubmitListener owner, ZyEditorView editorView) {
        this.owner = owner;
        this.editorView = editorView;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel httpEvent, int i, Object object) {
        if (i == 0)// 错误
        {
            APP.hideProgressDialog();
            APP.showToast(R.string.network_general_error);
        } else if (i == 5)// 完成
        {
            try {
                // The dialog is hidden before parsing, so a body that is not JSON ends with no
                // dialog and no toast.
                APP.hideProgressDialog();
                JSONObject jsonObj = new JSONObject(
                        object.toString());
                // optInt gives 0 when code is missing, so a body without code counts as success.
                if (jsonObj.optInt("code") == 0) {

                    jsonObj.optString("body");
                    APP.showToast(R.string.editor_submit_success);
                    IreaderApplication.getInstance().runOnMainThread(new HideEditorRunnable(this));
                } else {
                    String msg = jsonObj.optString("msg");
                    if (StringUtil.isEmpty(msg))
                        msg = APP.getResources().getString(
                                R.string.editor_submit_fail);
                    APP.showToast(msg);
                }
            } catch (JSONException e) {
            }
        }
    }
}
