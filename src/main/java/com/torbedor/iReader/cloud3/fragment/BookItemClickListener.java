/*
 * Handles clicks in the outer list's book header row: a plain click on a BookNoteGroup opens that
 * book's detail page, with its string bookId converted to an int, while range clicks do nothing.
 */
package com.torbedor.iReader.cloud3.fragment;

import app.reader.listener.RangeItemClickListener;
import com.torbedor.iReader.tools.Util;
import notemodel.BookNoteGroup;

class BookItemClickListener implements RangeItemClickListener {
    final BookNoteDetailFragment fragment;

    BookItemClickListener(BookNoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemRangeClick(Object object, int position, int x, int y) {
    }

    @Override
    public void onItemClick(Object object, int position, int extra) {
        if (object instanceof BookNoteGroup) {
            String bookId = ((BookNoteGroup) object).bookId;
            Util.launchBookDetail(Util.convertStr2Int(bookId));
        }
    }
}
