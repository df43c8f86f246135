/*
 * Sets up an activity's status bar: setStatusBar lets content draw under a colored bar and pads it
 * down, setDarkStatus turns the icons dark from API 23, and setStatusCoverVisible lays a
 * translucent strip over the bar where icons can't turn dark. Each method changes only its own
 * bits of the decor view's system UI flags.
 */
package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏：沉浸、颜色、深色图标
 */
public class StatusBarHelper {
    /**
     * 0 不支持沉浸；1 可透明状态栏；2 还可设置深色状态栏图标
     */
    public static int translucentLevel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 2
            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 0;

    /**
     * Tag by which the cover view is found again in the decor view, so it is made only once.
     */
    private static final String STATUS_COVER_TAG = "status_cover_view_tag";
    /**
     * ARGB black at alpha 0x33, about a fifth opaque.
     */
    private static final int STATUS_COVER_COLOR = 0x33000000;

    public static int getDefaultBgColor() {
        return Color.TRANSPARENT;
    }

    /**
     * 内容绘制到状态栏下面，状态栏着色，内容顶部留出paddingTop
     */
    public static void setStatusBar(Activity activity, int paddingTop, int bgColor) {
        // Needs level 1; the steps go in order: layout under the bar, bar color with the
        // navigation color left as is, then top padding on the content view, only when positive.
        if (activity == null || translucentLevel < 1) {
            return;
        }
        setTransparent(activity, true);
        setColors(activity, bgColor, -1);
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content != null && paddingTop > 0) {
            content.setPadding(content.getPaddingLeft(), paddingTop, content.getPaddingRight(), content.getPaddingBottom());
        }
    }

    public static void setTransparent(Activity activity, boolean transparent) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (transparent) {
            // The translucent flag is cleared and the window draws bar backgrounds, so the color
            // set later shows on the status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            // Only the fullscreen layout bit is cleared; the stable bit and the window flags stay.
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * @param navColor 小于0时导航栏颜色不变
     */
    public static void setColors(Activity activity, int statusColor, int navColor) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        // -1 leaves the navigation bar color as it is.
        if (navColor != -1) {
            window.setNavigationBarColor(navColor);
        }
    }

    /**
     * @param dark 状态栏图标是否用深色（浅色背景时）
     */
    public static void setDarkStatus(Activity activity, boolean dark) {
        // Level 2 is needed because the light status bar flag exists only from API 23.
        if (activity == null || translucentLevel < 2) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * 图标不能变深色时，在状态栏上盖一层半透明遮罩
     */
    public static void setStatusCoverVisible(Activity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View cover = decor.findViewWithTag(STATUS_COVER_TAG);
        if (visible) {
            if (cover == null) {
                cover = new View(activity);
                cover.setTag(STATUS_COVER_TAG);
                cover.setBackgroundColor(STATUS_COVER_COLOR);
                // The cover spans the top of the decor view at the status bar height, which is 0
                // when the system dimension is missing.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                lp.gravity = Gravity.TOP;
                decor.addView(cover, lp);
            }
            cover.setVisibility(View.VISIBLE);
        } else if (cover != null) {
            // Hiding keeps the cover in the view tree, so showing it again reuses it.
            cover.setVisibility(View.GONE);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
