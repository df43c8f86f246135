/*
 * Handles a click on a theme item in the brightness panel. It marks the tagged item selected in
 * the layout, then hands it to the layout's brightness listener, if one is set.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.read.Config.Config_Read_Summary;
import com.torbedor.iReader.read.Config.ConfigMgr;

class BrightnessItemClickListener implements View.OnClickListener {
    final ReadFooterSettingBrightLayout brightnessLayout;

    BrightnessItemClickListener(ReadFooterSettingBrightLayout layout) {
        brightnessLayout = layout;
    }

    @Override
    public void onClick(View view) {
        // The view tag must be a Config_Read_Summary.
        Config_Read_Summary item = (Config_Read_Summary) view.getTag();
        brightnessLayout.changeThemeSelected(item);

        boolean enableAutoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
        if (brightnessLayout.mBrightListener != null) {
            // 1 tells the listener the click came from this panel; the style panel passes 2.
            brightnessLayout.mBrightListener.onThemeItemClick(item, 1);
        }
    }
}
