package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.read.Config.ConfigItem;
import com.torbedor.iReader.read.Config.ConfigMgr;

class BrightnessItemClickListener implements View.OnClickListener {
    final ReadFooterSettingBrightLayout brightnessLayout;

    BrightnessItemClickListener(ReadFooterSettingBrightLayout layout) {
        brightnessLayout = layout;
    }

    @Override
    public void onClick(View view) {
        // The view tag must be a ConfigItem.
        ConfigItem item = (ConfigItem) view.getTag();
        brightnessLayout.selectItem(item);

        boolean enableAutoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
        if (brightnessLayout.brightnessListener != null) {
            // Selection is updated first. 1 identifies this panel to the listener; the style panel
            // passes 2.
            brightnessLayout.brightnessListener.onConfigItemChanged(item, 1);
        }
    }
}
