package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

/**
 * Screens of unusual shape (a notch or cutout at the top): whether this is one, and the padding
 * that keeps content clear of the notch, on the side where it is in the present orientation.
 * A notch screen is known by the vendor's own check (Huawei) or by a status bar taller than
 * the standard 24dp, which such screens have to cover the notch.
 */
public class DiffShapeScreenUtil {
    /** Whether the screen has a notch. */
    public static boolean mIsDiffScreen;
    /** The notch's depth: the padding kept clear of it. */
    public static int mDefaultPadding;

    private static boolean sChecked;

    static {
        check();
    }

    protected static synchronized void check() {
        if (sChecked) {
            return;
        }
        Context context = AppContext.get();
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? res.getDimensionPixelSize(id) : 0;
        float density = res.getDisplayMetrics().density;
        mIsDiffScreen = isDiffScreenHuaWei() || statusBar > 24 * density + 0.5f;
        mDefaultPadding = mIsDiffScreen ? statusBar : 0;
        sChecked = true;
    }

    /** Huawei's own notch check (HwNotchSizeUtil), false on other phones. */
    public static boolean isDiffScreenHuaWei() {
        if (Build.MANUFACTURER == null || !Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            return false;
        }
        try {
            Class<?> c = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) c.getMethod("hasNotchInScreen").invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isPortrait() {
        Context context = AppContext.get();
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        return res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNeedTopPadding() {
        return mIsDiffScreen && isPortrait();
    }

    public static boolean isNeedLeftPadding() {
        return mIsDiffScreen && !isPortrait();
    }

    /** Left, top, right and bottom padding that keep content clear of the notch. */
    public static int[] getPaddingArray() {
        int[] padding = new int[4];
        if (isNeedLeftPadding()) {
            padding[0] = mDefaultPadding;
        } else if (isNeedTopPadding()) {
            padding[1] = mDefaultPadding;
        }
        return padding;
    }
}
