/*
 * Calls the page's loginSuccess JavaScript function in the action's web view.
 */
package com.torbedor.iReader.online;

class LoginSuccessCallback implements Runnable {

    final JavascriptAction action;

    LoginSuccessCallback(JavascriptAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        this.action.webView.loadUrl("javascript:loginSuccess()");
    }
}
