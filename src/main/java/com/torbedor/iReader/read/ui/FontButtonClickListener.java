/*
 * Closes control window 900000004 and, 300 ms later, opens the font screen through
 * StartFontRunnable posted on the fragment handler.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

class FontButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View arg0) {
        fragment.mControl.dissmiss(900000004);
        // Because of the delay, the font launch runs in a later handler message rather than in the
        // same click as the dismiss.
        fragment.getHandler().postDelayed(new StartFontRunnable(this), 300);
    }

    FontButtonClickListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
