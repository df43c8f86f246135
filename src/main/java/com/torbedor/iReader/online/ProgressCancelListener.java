package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.NetRequest;

class ProgressCancelListener implements APP.DialogListener {

    final FeedbackSubmitListener owner;
    final NetRequest request;

    ProgressCancelListener(FeedbackSubmitListener owner, NetRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onCancel(Object data) {
        this.request.cancel();
    }
}
