/*
 * Stores the shared StringBuilder's text in the fragment's mDownloadPath, reading the buffer when
 * run() executes rather than when the runnable is built.
 */
package com.torbedor.iReader.read.ui;

class ApplyTextRunnable implements Runnable {
    final BookBrowserFragment fragment;
    final StringBuilder buffer;
    ApplyTextRunnable(BookBrowserFragment fragment, StringBuilder buffer) {
        this.fragment = fragment;
        this.buffer = buffer;
    }
    @Override
    public void run() {
                                    fragment.mDownloadPath = buffer.toString();
    }
}
