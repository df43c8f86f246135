/*
 * Jumps the reader to a tapped entry in a highlight or note list. It closes two control windows,
 * then moves layoutCore to the start of a BookHighLight or to the end of a NoteBean. Only the
 * first action does anything.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.idea.bean.NoteBean;
import app.reader.list.DualItemCallback;

class HighlightNavListener implements DualItemCallback {
    @Override
    public void onFirstAction(Object first, Object second, int pos) {
        fragment.mControl.dissmiss(900000001);
        fragment.mControl.dissmiss(900000008);
        // Any item that is not a BookHighLight is cast to NoteBean, so other types throw.
        if (first instanceof BookHighLight) {
            BookHighLight bh = (BookHighLight) first;
            // For notesType 2, the highlight id and the icon flag go into static HighLighter
            // fields before the jump. Those fields are shared by every user of HighLighter.
            if (bh.notesType == 2) {
                HighLighter.sNoteIdForStrong = bh.id;
                HighLighter.sIsShowNoteNaviIcon = true;
            }
            fragment.layoutCore.onGotoPosition(bh.positionS);
        } else {
            fragment.layoutCore.onGotoPosition(((NoteBean) first).positionE);
        }
    }

    @Override
    public void onSecondAction(Object first, Object second, int pos) {
    }

    HighlightNavListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
