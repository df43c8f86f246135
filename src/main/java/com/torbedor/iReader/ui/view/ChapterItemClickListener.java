/*
 * Forwards a tap on a chapter row to the owner's chapterListener as onFirstAction, with the
 * adapter's item at that position, the adapter and the position. Without a listener the tap does
 * nothing.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterDirectoryView owner;

    ChapterItemClickListener(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.owner.chapterListener != null) {
            this.owner.chapterListener.onFirstAction(this.owner.adapter.getItem(position), this.owner.adapter, position);
        }
    }
}
