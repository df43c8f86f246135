/*
 * Turns a click on the font text into an onChangeFont call on the font layout's listener; nothing
 * happens when no listener is set.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

class FontLayoutTextClickListener implements View.OnClickListener {
    final ReadFooterFontLayout fontLayout;

    FontLayoutTextClickListener(ReadFooterFontLayout layout) {
        fontLayout = layout;
    }

    @Override
    public void onClick(View view) {
        if (fontLayout.mFontLisener != null) {
            fontLayout.mFontLisener.onChangeFont("");
        }
    }
}
