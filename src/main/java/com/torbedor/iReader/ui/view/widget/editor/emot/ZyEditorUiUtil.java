package com.torbedor.iReader.ui.view.widget.editor.emot;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

/**
 * Sizes shared by the editor views and spans.
 */
public class ZyEditorUiUtil {

    /**
     * Fixed emot panel height in multi-window mode and in fullscreen landscape, where the keyboard
     * height cannot be measured.
     */
    public static final int KEYBOARDHEIGHT_INMULTIWINDOWMODE = Util.dipToPixel2(200);

    /**
     * Width of the display in pixels in the current orientation.
     */
    public static int getDisplayWidth() {
        return DeviceInfor.DisplayWidth(APP.getAppContext());
    }
}
