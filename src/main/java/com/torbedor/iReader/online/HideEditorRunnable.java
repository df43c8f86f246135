/*
 * Main-thread step after a successful feedback reply: it makes the listener's editor view
 * disappear, if there is one.
 */
package com.torbedor.iReader.online;

class HideEditorRunnable implements Runnable {
    final FeedbackHttpListener listener;

    HideEditorRunnable(FeedbackHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.editorView != null) {
            listener.editorView.disapear();
        }
    }
}
