/*
 * Runs on the fragment handler. It passes the book's current bookmark list to highLighter, then
 * calls onRefreshPage(false) on layoutCore.
 */
package com.torbedor.iReader.read.ui;

class BookMarkRefreshRunnable implements Runnable {
    @Override
    public void run() {
        // The work is skipped until both highLighter and mBook are set.
        if (outer.fragment.highLighter != null && outer.fragment.mBook != null) {
            outer.fragment.highLighter.setBookMarks(outer.fragment.mBook.getBookMarkList());
            outer.fragment.layoutCore.onRefreshPage(false);
        }
    }

    BookMarkRefreshRunnable(BookMarkLoadCallback outer) {
        this.outer = outer;
    }

    final BookMarkLoadCallback outer;
}
