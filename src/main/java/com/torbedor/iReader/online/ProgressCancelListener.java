/*
 * Progress dialog cancel callback that cancels the pending feedback HTTP request it was built
 * with; the callback data is ignored.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;

class ProgressCancelListener implements APP.CancelCallback {

    final FeedbackSubmitListener owner;
    final HttpChannel request;

    ProgressCancelListener(FeedbackSubmitListener owner, HttpChannel request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onCancel(Object data) {
        this.request.cancel();
    }
}
