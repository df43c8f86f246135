/*
 * Handles the footer of the close dialog. Which value 12 pauses the read-order task for bookKey
 * when the book is online, then closes the reader. Which value 1, and every other value, does
 * nothing.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;

class SaveFooterListener implements IDefaultFooterListener {
    @Override
    public void onEvent(int which, Object result) {
        if (which == 1) {
            return;
        }
        if (which == 12) {
            if (fragment.isOnlineBook()) {
                ReadOrderTaskManager.getInstance().onPause(bookKey);
            }
            fragment.closeReader();
        }
    }

    SaveFooterListener(BookBrowserFragment fragment, String bookKey) {
        this.fragment = fragment;
        // The key is fixed when the listener is built and is not reread from the fragment when the
        // button is pressed.
        this.bookKey = bookKey;
    }

    final BookBrowserFragment fragment;
    final String bookKey;
}
