/*
 * Routes a menu item click on the message screen by item id to whichever message list the fragment
 * currently shows. Id 10 calls markAllRead on that list and id 11 passes it to the fragment's
 * clear method; any other id does nothing.
 */
package com.torbedor.iReader.ui.fragment;

import app.reader.listener.ItemClickListener;

import com.torbedor.iReader.message.fragment.MessageCommonFragment;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

class MessageMenuItemClickListener implements ItemClickListener {
    final MessageFragment fragment;

    MessageMenuItemClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(Object item, int position, int refreshKey) {
        // The item must be a MenuItem; any other object makes this cast throw ClassCastException.
        handleMenuItem((MenuItem) item, position, refreshKey);
    }

    public void handleMenuItem(MenuItem item, int position, int refreshKey) {
        MessageCommonFragment currentFragment = fragment.getCurrentFragment();
        if (item.mId == 10) {
            // A null current list skips id 10 entirely, but for id 11 it is still passed to clear
            // as null.
            if (currentFragment != null) {
                currentFragment.markAllRead();
            }
        } else if (item.mId == 11) {
            fragment.clear(currentFragment);
        }
    }
}
