/*
 * Handles a tap on the add-to-shelf notice's menu bar by removing any pending message 920029 from
 * the fragment's handler and closing the notice window. A tap on item id 18 also sets the
 * fragment's addShelfChecked flag.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.tools.LOG;

class AddShelfMenuListener implements com.torbedor.iReader.ui.window.ListenerMenuBar {
    final BookBrowserFragment fragment;
    final com.torbedor.iReader.ui.window.WindowAddShelfNotice windowAddShelfNotice;
    AddShelfMenuListener(BookBrowserFragment fragment, com.torbedor.iReader.ui.window.WindowAddShelfNotice windowAddShelfNotice) {
        this.fragment = fragment;
        this.windowAddShelfNotice = windowAddShelfNotice;
    }
    @Override
    public void onMenuBar(int type, int id, int x, int y) {
        Handler mHandler = fragment.getHandler();
        LOG.D("add2", "showAddShelfWindow onMenuBar handler: " + mHandler);
        // The handler can be null, so the removal is skipped instead of failing.
        if (mHandler != null) mHandler.removeMessages(920029);
        if (windowAddShelfNotice != null) windowAddShelfNotice.close();
        if (id == 18) fragment.addShelfChecked = true;
    }
}
