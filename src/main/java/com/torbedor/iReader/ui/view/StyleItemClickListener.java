package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.read.Config.ConfigItem;

class StyleItemClickListener implements View.OnClickListener {
    final ReadFooterSettingStyleLayout styleLayout;

    StyleItemClickListener(ReadFooterSettingStyleLayout layout) {
        styleLayout = layout;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a ConfigItem. 2 identifies this panel to the listener; brightness passes
        // 1.
        ConfigItem item = (ConfigItem) view.getTag();
        styleLayout.selectItem(item);
        if (styleLayout.styleListener != null) {
            styleLayout.styleListener.onConfigItemChanged(item, 2);
        }
    }
}
