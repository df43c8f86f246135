/*
 * Sets a flag on the fragment of the action's web view, which must be a CustomWebView or the cast
 * throws.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.online.ui.CustomWebView;

class SetFragmentFlagTask implements Runnable {

    final JavascriptAction action;
    final boolean flag;

    SetFragmentFlagTask(JavascriptAction action, boolean flag) {
        this.action = action;
        this.flag = flag;
    }

    @Override
    public void run() {
        ((CustomWebView) this.action.webView).getFragment().setFlag(this.flag);
    }
}
