/*
 * Calls initGestureDetector on the fragment when run, so the detector can be set up from a posted
 * task.
 */
package com.torbedor.iReader.read.ui;

class RefreshRunnable implements Runnable {
    @Override
    public void run() {
        fragment.initGestureDetector();
    }

    RefreshRunnable(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
