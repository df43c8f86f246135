/*
 * Handles a click on the eye-protection checkbox in the brightness panel. It flips the checkbox,
 * asks Util to apply the new state, then rereads the stored read config to see what took effect,
 * and reports an event.
 */
package com.torbedor.iReader.ui.view;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

class BrightnessEyeProtectClickListener implements View.OnClickListener {
    final ReadFooterSettingBrightLayout brightnessLayout;

    BrightnessEyeProtectClickListener(ReadFooterSettingBrightLayout layout) {
        brightnessLayout = layout;
    }

    @Override
    public void onClick(View view) {
        brightnessLayout.mEyeProtectCtv.toggle();
        boolean protectEyesBefore = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
        Util.changeProtectEyesMIUILocal(brightnessLayout.mEyeProtectCtv.isChecked());
        boolean protectEyesAfter = ConfigMgr.getInstance().getReadConfig().mProtectEyes;

        // If protection stayed off through the call, the checkbox is put back to unchecked so it
        // matches the config.
        if (!protectEyesBefore && !protectEyesAfter) {
            brightnessLayout.mEyeProtectCtv.setChecked(protectEyesBefore);
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        // tg comes from the state read after the change: "0" when protection ended up on, "1" when
        // off.
        map.put("tg", protectEyesAfter ? "0" : "1");
        BEvent.event("ep_cartoon", map);
    }
}
