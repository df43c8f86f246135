/*
 * Receives the loaded bookmark list and posts a BookMarkRefreshRunnable to redraw the marks. When
 * the list is non-empty, it stores the first entry as mCloudProgress and sends message 2006 to the
 * fragment handler. AutoJumpFooterListener later reads that stored progress.
 */
package com.torbedor.iReader.read.ui;

import java.util.ArrayList;

import note.sync.BookMarkListCallback;
import notemodel.BookNoteGroup;

class BookMarkLoadCallback implements BookMarkListCallback {
    @Override
    public void onLoaded(ArrayList markList) {
        // The redraw is posted for every load, including an empty or null list.
        fragment.getHandler().post(new BookMarkRefreshRunnable(this));
        // A null list counts as size 0, so nothing is stored.
        int size = (markList == null ? 0 : markList.size());
        if (fragment.layoutCore != null && fragment.mBook != null) {
            if (size > 0) {
                // The first element must be a BookNoteGroup, or this cast throws.
                fragment.mCloudProgress = (BookNoteGroup) markList.get(0);
                fragment.isCloudProgressOffered = false;
                if (null != fragment.getHandler()) {
                    fragment.getHandler().sendEmptyMessage(2006);
                }
            }
        }
    }

    @Override
    public void onFailed(int count) {
    }

    BookMarkLoadCallback(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
