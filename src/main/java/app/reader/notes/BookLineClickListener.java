/*
 * Forwards a tap on a line-note row to the holder's listener with the row's NoteBean, its position
 * and kind 0. The listener is read at tap time, so if none is set the tap is dropped.
 */
package app.reader.notes;

import android.view.View;

import com.torbedor.iReader.idea.bean.NoteBean;

class BookLineClickListener implements View.OnClickListener {

    final BookLineHolder holder;
    final NoteBean info;
    final int position;

    BookLineClickListener(BookLineHolder holder, NoteBean info, int position) {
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
