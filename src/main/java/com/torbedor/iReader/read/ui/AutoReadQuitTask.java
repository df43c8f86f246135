package com.torbedor.iReader.read.ui;

/**
 * Ends auto scrolling in the layout core once the panel is gone.
 */
class AutoReadQuitTask implements Runnable {
    final BookBrowserFragment fragment;

    AutoReadQuitTask(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.layoutCore != null) {
            fragment.layoutCore.onStopAutoScroll();
        }
    }
}
