/*
 * Runnable that keeps a JavaScript action reference and does nothing when run.
 */
package com.torbedor.iReader.online;

class EmptyTask implements Runnable {

    final JavascriptAction action;

    EmptyTask(JavascriptAction action) {
        this.action = action;
    }

    @Override
    public void run() {
    }
}
