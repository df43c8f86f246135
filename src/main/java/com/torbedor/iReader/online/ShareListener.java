/*
 * Share result callback that ignores both outcomes: neither a success nor a failure with its
 * message leads to any action.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.Platform.Share.IShareListener;

class ShareListener implements IShareListener {
    final JavascriptAction action;

    ShareListener(JavascriptAction action) {
        this.action = action;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFail(String arg0) {
    }
}
