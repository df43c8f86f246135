/*
 * Asks the layout's styleListener first and marks the view selected only when it returns true, so
 * a refused choice keeps the previous selection. Without a listener nothing changes.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

class StyleLayoutClickListener implements View.OnClickListener {
    final ReadFooterSettingStyleLayout styleLayout;

    StyleLayoutClickListener(ReadFooterSettingStyleLayout layout) {
        styleLayout = layout;
    }

    @Override
    public void onClick(View view) {
        if (styleLayout.styleListener != null) {
            boolean res = styleLayout.styleListener.onStyleClick(view);
            if (res) {
                styleLayout.selectView(view);
            }
        }
    }
}
