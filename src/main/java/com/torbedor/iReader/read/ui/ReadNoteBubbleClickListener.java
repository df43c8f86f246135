/*
 * Acts on note bubble taps by type. Type 1 dismisses the bubble; type 2 hides the view, queues a
 * delayed refresh and opens the highlight; type 3 dismisses the bubble, remembers the highlight id
 * and passes the highlight to the presenter. Other types are ignored.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

class ReadNoteBubbleClickListener implements com.torbedor.iReader.ui.window.WindowReadNoteBubble.OnReadNoteBubbleClickListener {
    final BookBrowserFragment fragment;
    ReadNoteBubbleClickListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(int type, com.torbedor.iReader.JNI.runtime.BookHighLight bookHighLight) {
        switch (type) {
            case 1:
                fragment.dismissNoteBubble();
                break;
            case 2:
                fragment.setViewVisible(false);
                Handler handler = fragment.getHandler();
                // The refresh is posted before onHighLightClick runs, and it fires 400 ms later on
                // the fragment's handler.
                handler.postDelayed(new DelayedRefreshRunnable(this), 400);
                fragment.onHighLightClick((int) bookHighLight.id);
                break;
            case 3:
                fragment.dismissNoteBubble();
                fragment.mPendingHighlightId = bookHighLight.id;
                fragment.mPresenter.onHighLightAction(bookHighLight);
                break;
        }
    }
}
