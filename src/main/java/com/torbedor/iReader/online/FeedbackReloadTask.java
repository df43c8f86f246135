/*
 * Posted after a feedback reply succeeds: hides the editor view, then reloads the web view of the
 * action that opened the editor, skipping either one when it is null.
 */
package com.torbedor.iReader.online;

class FeedbackReloadTask implements Runnable {

    final FeedbackResponseListener owner;

    FeedbackReloadTask(FeedbackResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.editorView != null) {
            this.owner.editorView.disapear();
        }

        if (this.owner.owner.action.webView != null) {
            this.owner.owner.action.webView.reload();
        }

    }
}
