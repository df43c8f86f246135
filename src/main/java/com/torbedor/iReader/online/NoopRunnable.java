/*
 * Runnable whose run does nothing; it only keeps the action reference.
 */
package com.torbedor.iReader.online;

class NoopRunnable implements Runnable {
    final JavascriptAction action;

    NoopRunnable(JavascriptAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        // empty
    }
}
