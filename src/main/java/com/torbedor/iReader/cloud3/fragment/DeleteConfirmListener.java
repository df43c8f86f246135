/*
 * Waits for an event from the footer of a delete dialog and, only for event type 11, passes the
 * stored adapter, note and list position to the fragment's performNoteAction. Every other event
 * type is ignored.
 */
package com.torbedor.iReader.cloud3.fragment;

import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.linkageView.HeaderAndFooterAdapter;

/**
 * The delete confirmation of a note: the note is deleted only on the confirm button (11).
 */
class DeleteConfirmListener implements IDefaultFooterListener {
    final BookNoteDetailFragment fragment;
    final HeaderAndFooterAdapter adapter;
    final NoteBean note;
    final int position;

    /**
     * All four values are fixed when the dialog is built, and the listener never looks them up
     * again.
     */
    DeleteConfirmListener(BookNoteDetailFragment fragment, HeaderAndFooterAdapter adapter, NoteBean note, int position) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.note = note;
        this.position = position;
    }

    @Override
    public void onEvent(int type, Object param) {
        if (type == 11) {
            fragment.performNoteAction(adapter, note, position);
        }
    }
}
