package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.WindowControl;

/**
 * The audio player of a page asks for the read-aloud panel to show or to go.
 */
class NoteViewCallback implements AudioPlayerController.AudioPlayerCallback {
    final BookBrowserFragment fragment;

    NoteViewCallback(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showTtsWindow() {
        fragment.showTtsWindow(1);
    }

    @Override
    public void hideTtsWindow() {
        WindowControl control = fragment.hostActivity.getWindowControl();
        if (control != null && control.isShowing(900000004)) {
            control.dissmiss(900000004);
        }
    }
}
