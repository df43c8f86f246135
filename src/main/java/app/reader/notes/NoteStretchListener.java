/*
 * Copies a remark's expanded or collapsed state from the StretchTextView into the NoteBean's
 * mIsRemarkSpread field. BookNoteHolder.bind reads that field back when the row is rebound.
 */
package app.reader.notes;

import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.ui.view.widget.StretchTextView;

class NoteStretchListener implements StretchTextView.IStretchListener {

    final BookNoteHolder holder;
    final NoteBean info;

    NoteStretchListener(BookNoteHolder holder, NoteBean info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onStateChange(boolean mIsRemarkSpread) {
        info.mIsRemarkSpread = mIsRemarkSpread;
    }
}
