/*
 * Handles taps in the quick-read window. A null view just closes it. The search button closes it
 * and opens the search dialog. The restore button closes it and moves the book to its saved
 * restore position.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.read.iReader.plugin.R;

class QuickWindowClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v == null) {
            quickWindow.close();
            return;
        }
        // Taps on any other id leave the window open.
        final int id = v.getId();
        if (R.id.search_quick == id) {
            quickWindow.close();
            fragment.showSearchDialog(true);
        } else if (R.id.restore_position == id) {
            quickWindow.close();
            String mark = fragment.mBook.getRestorePosition();
            // With no saved restore position, the window is still closed but the book stays where
            // it is.
            if (mark == null) {
                return;
            }
            fragment.mBook.gotoPosition(mark);
        }
    }

    QuickWindowClickListener(BookBrowserFragment fragment, WindowReadQuick quickWindow) {
        this.fragment = fragment;
        this.quickWindow = quickWindow;
    }

    final BookBrowserFragment fragment;
    final WindowReadQuick quickWindow;
}
