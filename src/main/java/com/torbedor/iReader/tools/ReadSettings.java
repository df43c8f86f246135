package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.res.Resources;

/**
 * The reader's view of the notch (DiffShapeScreenUtil): the insets it keeps the info bars and
 * the bookmark icon clear of. init() reads them at start-up.
 */
public class ReadSettings extends DiffShapeScreenUtil {
    public static boolean isNotchScreen;
    public static boolean isCutoutScreen;
    /** The notch's depth. */
    public static int notchHeight;
    /** The inset from the side the cutout is on. */
    public static int cutoutInset;
    /** The inset at the top, 0 without a notch. */
    public static int topInset;
    /** Whether the bookmark icon moves aside from the notch. */
    public static boolean offsetMarkIcon;

    public static void init() {
        check();
        isNotchScreen = mIsDiffScreen;
        isCutoutScreen = mIsDiffScreen;
        notchHeight = mDefaultPadding;
        cutoutInset = mDefaultPadding;
        topInset = mIsDiffScreen ? mDefaultPadding : 0;
        offsetMarkIcon = mIsDiffScreen;
    }

    public static boolean hasTopInset() {
        return topInset > 0;
    }

    /** The width the cutout takes at the top edge: a third of the screen's short side. */
    public static int getCutoutWidth() {
        if (!isCutoutScreen) {
            return 0;
        }
        Context context = AppContext.get();
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        int w = res.getDisplayMetrics().widthPixels;
        int h = res.getDisplayMetrics().heightPixels;
        return Math.min(w, h) / 3;
    }
}
