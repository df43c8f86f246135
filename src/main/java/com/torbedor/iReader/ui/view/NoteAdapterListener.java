package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.idea.bean.NoteBean;

import app.reader.listener.RangeItemClickListener;

/**
 * Routes the note list's row clicks to its LineNoteMenuLayout: a tap on a row is its first
 * action (jump to the note), a tap on its "more" button opens the row menu there.
 */
class NoteAdapterListener implements RangeItemClickListener<NoteBean> {
    final LineNoteMenuLayout owner;

    NoteAdapterListener(LineNoteMenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(NoteBean bean, int pos, int value) {
        owner.dispatchFirstAction(bean, pos);
    }

    /**
     * right is the distance of the button from the right edge, top the y under the row.
     */
    @Override
    public void onItemRangeClick(NoteBean bean, int pos, int right, int top) {
        owner.showSiteMenu(bean, pos, right, top);
    }
}
