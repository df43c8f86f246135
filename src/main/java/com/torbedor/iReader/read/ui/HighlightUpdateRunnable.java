/*
 * Reloads one note by its unique key, pushes it into the open book, then schedules a page refresh.
 * HighlightActionReceiver posts it to the fragment handler with the source flag, book id and key
 * taken from the broadcast.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;

class HighlightUpdateRunnable implements Runnable {
    @Override
    public void run() {
        NoteBean note;
        // When isDbLookup is true, DBAdapter is queried with the book id and key. When false,
        // PercentIdeaDAO is queried with the key only, and bookId is unused.
        if (isDbLookup) {
            note = DBAdapter.getInstance().queryHighLightByUnique(bookId, uniqueKey);
        } else {
            note = PercentIdeaDAO.getInstance().queryByUnique(uniqueKey);
        }
        // The query result is passed to refreshNote without a check.
        outer.fragment.mBook.refreshNote(note);
        outer.fragment.scheduleRefresh();
    }

    HighlightUpdateRunnable(HighlightActionReceiver outer, boolean isDbLookup, int bookId, String uniqueKey) {
        this.outer = outer;
        this.isDbLookup = isDbLookup;
        this.bookId = bookId;
        this.uniqueKey = uniqueKey;
    }

    final HighlightActionReceiver outer;
    final boolean isDbLookup;
    final int bookId;
    final String uniqueKey;
}
