package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpRequest;

/**
 * Cancels the in-flight reply request when the user dismisses its progress dialog.
 */
class FeedbackCancelListener implements APP.CancelCallback {
    final FeedbackReplySubmitListener owner;
    final HttpRequest request;

    FeedbackCancelListener(FeedbackReplySubmitListener owner, HttpRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onCancel(Object arg0) {
        request.cancel();
    }
}
