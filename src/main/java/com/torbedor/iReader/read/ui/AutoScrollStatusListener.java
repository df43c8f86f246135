/*
 * Resumes auto-scroll in layoutCore when the window that closes is the auto-scroll window passed
 * in at construction.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowAutoScroll;

class AutoScrollStatusListener implements ListenerWindowStatus
{
    final BookBrowserFragment fragment;
    final WindowAutoScroll scroll;

    AutoScrollStatusListener(BookBrowserFragment fragment, WindowAutoScroll scroll)
    {
        this.fragment = fragment;
        this.scroll = scroll;
    }

    @Override
    public void onOpened(int viewId)
    {
    }

    @Override
    public void onClosed(int viewId)
    {
        if (scroll.getId() == viewId)
            fragment.layoutCore.onResumeAutoScroll();

        // Cleared on each close, whatever viewId arrives, so the fragment drops its auto-scroll
        // window reference.
        fragment.mAutoScrollWindow = null;
    }
}
