/*
 * Sends a tap on a note's more icon to the holder's listener, along with where the icon sits on
 * screen.
 */
package app.reader.notes;

import android.view.View;

import com.torbedor.iReader.idea.bean.NoteBean;

import app.reader.listener.RangeItemClickListener;

class BookNoteMenuListener implements View.OnClickListener {

    final BookNoteHolder holder;
    final NoteBean info;
    final int position;

    BookNoteMenuListener(BookNoteHolder holder, NoteBean info, int position) {
        this.holder = holder;
        this.info = info;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);

        // With a listener that is not a RangeItemClickListener, the tap is ignored. right measures
        // from the icon's right edge to the screen's right edge: 1080 wide, x 1000 and icon 50
        // give 30. The last argument is the icon's bottom y.
        if (holder.listener instanceof RangeItemClickListener) {
            int right = holder.moreView.getResources().getDisplayMetrics().widthPixels - xy[0] - holder.moreView.getWidth();
            ((RangeItemClickListener) holder.listener).onItemRangeClick(info, position, right, xy[1] + holder.moreView.getHeight());
        }
    }
}
