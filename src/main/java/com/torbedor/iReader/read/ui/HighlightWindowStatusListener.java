/*
 * Listens to a highlight window and clears the text selection when that window closes. It does so
 * only if the window was opened from a selection. Opening it does nothing.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadHighlight;

/**
 * When the highlight window opened on a selection closes, the selection goes with it.
 */
class HighlightWindowStatusListener implements ListenerWindowStatus {
    final BookBrowserFragment fragment;
    final WindowReadHighlight window;
    /**
     * True when the window was opened on a text selection; when false, closing the window leaves
     * any selection as it is.
     */
    final boolean fromSelection;

    HighlightWindowStatusListener(BookBrowserFragment fragment, WindowReadHighlight window, boolean fromSelection) {
        this.fragment = fragment;
        this.window = window;
        this.fromSelection = fromSelection;
    }

    @Override
    public void onOpened(int id) {
    }

    @Override
    public void onClosed(int id) {
        if (fromSelection) {
            fragment.clearHighLightSelection();
        }
    }
}
