package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.read.Config.Config_Read_Summary;

class StyleItemClickListener implements View.OnClickListener {
    final ReadFooterSettingStyleLayout styleLayout;

    StyleItemClickListener(ReadFooterSettingStyleLayout layout) {
        styleLayout = layout;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a Config_Read_Summary. 2 identifies this panel to the listener; brightness passes
        // 1.
        Config_Read_Summary item = (Config_Read_Summary) view.getTag();
        styleLayout.selectItem(item);
        if (styleLayout.styleListener != null) {
            styleLayout.styleListener.onConfigItemChanged(item, 2);
        }
    }
}
