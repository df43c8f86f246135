/*
 * Handles the server reply to a feedback submission sent by the submit listener. Event 0 dismisses
 * the progress dialog and shows a network error toast. Event 5 parses the body as JSON. A code of
 * 0 shows a success toast and posts a reload task to the application. Any other code shows the
 * server's msg text, or a default failure text when that is empty.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONException;
import org.json.JSONObject;
import com.torbedor.net.AbsHttpChannel;

class FeedbackResponseListener implements OnHttpEventListener {

    final FeedbackSubmitListener owner;
    final ZyEditorView editorView;

    FeedbackResponseListener(FeedbackSubmitListener owner, ZyEditorView editorView) {
        this.owner = owner;
        this.editorView = editorView;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel request, int eventType, Object data) {
        switch (eventType) {
            case 0:
                APP.hideProgressDialog();
                APP.showToast(R.string.network_general_error);
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                break;
            case 5:
                try {
                    APP.hideProgressDialog();
                    // A body that is not valid JSON throws JSONException, which is swallowed, so
                    // no toast is shown; the dialog has already been hidden by then.
                    JSONObject response = new JSONObject(data.toString());
                    if (response.optInt("code") == 0) {
                        response.optString("body");
                        APP.showToast(R.string.editor_submit_success);
                        FeedbackReloadTask reloadTask = new FeedbackReloadTask(this);
                        IreaderApplication.getInstance().post(reloadTask);
                    } else {
                        String message = response.optString("msg");
                        // An empty or missing msg falls back to the localized submit failure
                        // string.
                        message = StringUtils.isEmpty(message)
                                ? APP.getResources().getString(R.string.editor_submit_fail)
                                : message;
                        APP.showToast(message);
                    }
                } catch (JSONException e) {
                    ;
                }
        }

    }
}
