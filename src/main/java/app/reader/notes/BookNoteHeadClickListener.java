/*
 * Forwards a tap on a book header row to the holder's listener with the row's BookNoteGroup, its
 * position and kind 0. The tap is ignored if no listener is set at tap time.
 */
package app.reader.notes;

import android.view.View;

import notemodel.BookNoteGroup;

class BookNoteHeadClickListener implements View.OnClickListener {

    final BookNoteHeadHolder holder;
    final BookNoteGroup info;
    final int position;

    BookNoteHeadClickListener(BookNoteHeadHolder holder, BookNoteGroup info, int position) {
        this.holder = holder;
        this.info = info;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (holder.listener != null) {
            holder.listener.onItemClick(info, position, 0);
        }
    }
}
