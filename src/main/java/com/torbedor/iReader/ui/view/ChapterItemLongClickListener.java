/*
 * Forwards a long press on a chapter row to the owner's chapterListener as onSecondAction, with
 * the same arguments a tap would get.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChapterDirectoryView owner;

    ChapterItemLongClickListener(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.owner.chapterListener != null) {
            this.owner.chapterListener.onSecondAction(this.owner.adapter.getItem(position), this.owner.adapter, position);
        }
        // Returns true even with no listener, so the long press is consumed.
        return true;
    }
}
