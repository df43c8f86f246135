/*
 * Runnable that clears the owning JavaScript action's web view cache, including disk files.
 */
package com.torbedor.iReader.online;

class ClearCacheTask implements Runnable {

    final JavascriptAction action;

    ClearCacheTask(JavascriptAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        this.action.webView.clearCache(true);
    }
}
