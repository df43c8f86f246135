package com.torbedor.iReader.read.ui;

/**
 * Runs a while after a configuration change (rotation, multi-window), when the new size has
 * settled: the page is drawn again.
 */
class ConfigChangedTask implements Runnable {
    final BookBrowserFragment fragment;

    ConfigChangedTask(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.layoutCore != null) {
            fragment.scheduleRefresh();
        }
    }
}
