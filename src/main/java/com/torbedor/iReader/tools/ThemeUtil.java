package com.torbedor.iReader.tools;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.torbedor.iReader.theme.loader.ThemeManager;
import com.vellelor.iReaderFree.R;

/**
 * The skin's title and status bar backgrounds.
 */
public class ThemeUtil {

    /**
     * Whether a dark cover goes under the status bar: below Android 6 the status bar icons are
     * always white, and the light skin would hide them.
     */
    public static boolean needAddStatusCover() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static Drawable getTitleBarBackground() {
        return new ColorDrawable(ThemeManager.getInstance().getColor(R.color.color_common_window_background));
    }

    public static Drawable getStatusBarBackground() {
        return new ColorDrawable(ThemeManager.getInstance().getColor(R.color.color_common_window_background));
    }
}
