/*
 * Wraps the SystemBarUtil call that hides the navigation bar of the fragment's activity, so the
 * call can be posted to a handler.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.SystemBarUtil;

class CloseNavBarRunnable implements Runnable {
    @Override
    public void run() {
        SystemBarUtil.closeNavigationBar(fragment.getActivity());
    }

    CloseNavBarRunnable(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
