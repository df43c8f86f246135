/*
 * Passes font-size slider movement to the font layout. Each onSeek stores the value in mCurrValue
 * and notifies the font listener if one is set; adjust does nothing.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.View.box.listener.ListenerSeek;

class FontLayoutSeekListener implements ListenerSeek {
    final ReadFooterFontLayout fontLayout;

    FontLayoutSeekListener(ReadFooterFontLayout layout) {
        fontLayout = layout;
    }

    @Override
    public void onSeek(View view, int progress, int max, boolean fromUser) {
        // Stored before the callback so the layout already holds the value the listener receives.
        fontLayout.mCurrValue = progress;
        if (fontLayout.mFontLisener != null) {
            fontLayout.mFontLisener.onChangeFontSize(fontLayout.mCurrValue);
        }
    }

    @Override
    public void adjust(View view, int progress, int max, boolean fromUser) {

    }
}
