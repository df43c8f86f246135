package com.torbedor.iReader.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * The navigation bar at the bottom of the screen.
 */
public class NavigationBarUtil {

    /** Whether the activity's window has a navigation bar showing below its content. */
    public static boolean isNavigationBarVisible(Activity activity) {
        if (activity == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int screenHeight = decor.getRootView().getHeight();
        if ((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            return false;
        }
        return Util.getBottomStatusHeight(activity) > 0 && visible.bottom < screenHeight;
    }
}
