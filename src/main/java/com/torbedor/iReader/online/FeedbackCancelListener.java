/*
 * Progress-dialog cancel callback for a feedback reply: cancelling the dialog cancels the
 * HttpChannel request that posts the reply.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;

class FeedbackCancelListener implements APP.CancelCallback {
    final FeedbackReplySubmitListener owner;
    final HttpChannel request;

    FeedbackCancelListener(FeedbackReplySubmitListener owner, HttpChannel request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onCancel(Object arg0) {
        request.cancel();
    }
}
