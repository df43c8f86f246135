package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * Answer of the book circle count request: a successful answer records the time of the request,
 * so the next one waits 12 hours.
 */
class CircleCountListener implements OnHttpEventListener {
    final BookBrowserFragment fragment;
    final long time;

    CircleCountListener(BookBrowserFragment fragment, long time) {
        this.fragment = fragment;
        this.time = time;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int type, Object obj) {
        if (type == 5 && fragment.mBook != null && fragment.mBook.getBookItem() != null) {
            SPHelper.getInstance().setLong("circle_update_time" + fragment.mBook.getBookItem().mBookID, time);
        }
    }
}
