/*
 * A type 1 click clears the note navigation icon flag, dismisses 900000014 through mControl and
 * saves an empty note; other types are ignored.
 */
package com.torbedor.iReader.read.ui;

class NoteHighlightClickListener implements com.torbedor.iReader.ui.window.WindowReadNoteHighlight.OnNoteHighlightClickListener {
    final BookBrowserFragment fragment;
    NoteHighlightClickListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(int type) {
        if (type == 1) {
            com.torbedor.iReader.JNI.runtime.HighLighter.sIsShowNoteNaviIcon = false;
            fragment.mControl.dissmiss(900000014);
            fragment.saveNote("");
        }
    }
}
