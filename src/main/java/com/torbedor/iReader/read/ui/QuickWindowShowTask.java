package com.torbedor.iReader.read.ui;

/**
 * After the quick window is up, the page is drawn again with the search hits marked.
 */
class QuickWindowShowTask implements Runnable {
    final BookBrowserFragment fragment;

    QuickWindowShowTask(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.layoutCore != null) {
            fragment.scheduleRefresh();
        }
    }
}
