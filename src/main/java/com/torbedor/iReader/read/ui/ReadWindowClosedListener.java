/*
 * On any window close, drops the fragment's lineNoteWindow reference. For online books, it also
 * clears the read-order callback registered under the book id.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;

class ReadWindowClosedListener implements ListenerWindowStatus {

    @Override
    public void onOpened(int windowId) {

    }

    @Override
    public void onClosed(int windowId) {
        // This runs for every window id, not only for the line-note window.
        if (fragment.lineNoteWindow != null) {
            fragment.lineNoteWindow = null;
        }

        if (fragment.isOnlineBook()) {
            // The id falls back to "0" when the book or its item is missing; for example, mBookID
            // 123 gives "123".
            String id = "0";

            if (fragment.mBook != null && fragment.mBook.getBookItem() != null) {
                id = "" + fragment.mBook.getBookItem().mBookID;
            }

            ReadOrderTaskDispatcher.getInstance().setCallback(id, null);
        }
    }

    final BookBrowserFragment fragment;

    ReadWindowClosedListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }
}
