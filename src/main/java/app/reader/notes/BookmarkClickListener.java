/*
 * Forwards a tap on a bookmark row to the holder's listener with the row's BookMark, its position
 * and kind 0. Nothing happens when the listener is null at tap time.
 */
package app.reader.notes;

import android.view.View;

import com.torbedor.iReader.read.Book.BookMark;

class BookmarkClickListener implements View.OnClickListener {

    final BookmarkHolder holder;
    final BookMark info;
    final int position;

    BookmarkClickListener(BookmarkHolder holder, BookMark info, int position) {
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
