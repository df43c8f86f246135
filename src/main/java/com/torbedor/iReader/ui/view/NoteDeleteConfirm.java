package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The footer of the "delete this note?" dialog: the confirm button (11) deletes the note, any
 * other button leaves it.
 */
class NoteDeleteConfirm implements IDefaultFooterListener {
    final LineNoteMenuLayout owner;
    final NoteBean bean;
    final int position;

    NoteDeleteConfirm(LineNoteMenuLayout owner, NoteBean bean, int position) {
        this.owner = owner;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onEvent(int type, Object param) {
        if (type == 11) {
            owner.deleteNoteConfirmed(bean, position);
        }
    }
}
