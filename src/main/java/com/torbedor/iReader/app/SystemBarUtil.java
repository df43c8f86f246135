/*
 * Controls status and navigation bar appearance for activities. The open and close methods use
 * immersive flags through setNavVisibility when the read config enables immersion and the device
 * supports it. Otherwise they set plain system UI flags, and only on devices with a navigation
 * bar. getSystemBar makes the status bar translucent and wraps it in a SystemBarTintManager tinted
 * from ThemeColors or a default resource; setSystemBarTheme and setSystemBarEnabled adjust that
 * manager later. On API 21 and up, a default navigation bar color kept in a static field is
 * applied or darkened for night mode.
 */
package com.torbedor.iReader.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import app.reader.helper.ThemeColors;

public class SystemBarUtil {
    private static final String NIGHT_MODE_VIEW_TAG = "night_mode_view_tag";
    /**
     * Starts as opaque white; only setDefaultNavigationBarColor changes it, and only on API 21 and
     * up.
     */
    private static int defaultNavBarColor = 0xFFFFFFFF;

    /**
     * b true shows the bars over a stable full-screen layout. b false hides both bars in sticky
     * immersive mode, so a swipe reveals them only for a while.
     */
    public static void setNavVisibility(boolean b, Activity mActivity) {
        if (!b) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // FLAG_FORCE_NOT_FULLSCREEN overrides any window-level fullscreen so the status bar
            // can show while content still lays out behind the bars.
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void openNavigationBar(Activity activity) {
        // Immersive handling wins when both the read config and the device allow it; otherwise
        // only devices with a navigation bar are changed and others are left as they are.
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
            setNavVisibility(true, activity);
        } else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void closeNavigationBar(Activity activity) {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
            setNavVisibility(false, activity);
        } else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
            // LOW_PROFILE dims the bar icons instead of hiding the bars.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    public static void closeNavigationBar(Activity activity, boolean immersive) {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive && DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
            setNavVisibility(false, activity);
        } else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
            int flag = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            // With immersive set, the status bar is also hidden in sticky mode while the
            // navigation bar stays dimmed.
            if (immersive) {
                flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    public static SystemBarTintManager getSystemBar(Activity activity) {
        try {
            // The inner method already catches Throwable, so this returns its result, which is
            // null on failure or below API 19.
            return getSystemBar(activity, false);
        } catch (Throwable e) {
            return null;
        }
    }

    public static SystemBarTintManager getSystemBar(Activity activity, boolean isThemeColor) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                setTranslucentStatus(true, activity);
                SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
                mTintManager.setStatusBarTintEnabled(true);
                mTintManager.setNavigationBarTintEnabled(true);
                // A zero theme color falls back to the read_menu_bg resource, as does a non-theme
                // request.
                if (isThemeColor) {
                    if (ThemeColors.themeBackgroundColor == 0) {
                        mTintManager.setStatusBarTintResource(R.color.read_menu_bg);
                    } else {
                        mTintManager.setStatusBarTintColor(ThemeColors.themeBackgroundColor);
                    }
                } else {
                    mTintManager.setStatusBarTintResource(R.color.read_menu_bg);
                }
                // The tint is configured and then switched off, so it shows only after
                // setSystemBarEnabled(manager, true).
                mTintManager.setStatusBarTintEnabled(false);
                return mTintManager;
            }
        } catch (Throwable e) {
        }
        return null;

    }

    /**
     * Clears the translucent status flag that getSystemBar sets.
     */
    public static void setSystemBarNoFull(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(false, activity);
        }
    }

    /**
     * 根据当前阅读设置调整阅读页状态栏主题
     */
    public static void setSystemBarTheme(SystemBarTintManager mTintManager) {
        // Uses the same color choice as getSystemBar, so a changed theme color can be applied to
        // an existing manager; a null manager is ignored.
        if (Build.VERSION.SDK_INT >= 19) {
            if (mTintManager != null) {
                if (ThemeColors.themeBackgroundColor == 0) {
                    mTintManager.setStatusBarTintResource(R.color.read_menu_bg);
                } else {
                    mTintManager.setStatusBarTintColor(ThemeColors.themeBackgroundColor);
                }
            }
        }
    }

    public static void setSystemBarEnabled(SystemBarTintManager mTintManager, boolean enable) {
        try {
            // Null managers and devices below API 19 are ignored, and any Throwable is swallowed.
            if (Build.VERSION.SDK_INT >= 19) {
                if (mTintManager != null)
                    mTintManager.setStatusBarTintEnabled(enable);
            }
        } catch (Throwable e) {
        }
    }

    @TargetApi(19)
    private static void setTranslucentStatus(boolean on, Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent-status bit changes; OR and AND-NOT keep every other window flag
            // as it was.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    public static void setNavigationBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= 21)
            window.setNavigationBarColor(color);
    }

    public static void setDefaultNavigationBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21)
            defaultNavBarColor = color;
    }

    public static void adjustNavigationBarColorForDayOrNightMode(ViewGroup viewGroup) {
        // Only attached night-shadow layouts are handled; anything else, or API below 21, returns
        // at once.
        if (Build.VERSION.SDK_INT < 21
            || viewGroup == null || !viewGroup.isAttachedToWindow()
            || !(viewGroup instanceof NightShadowFrameLayout || viewGroup instanceof NightShadowLinearLayout || viewGroup instanceof NightShadowRelativeLayout)) {
            return;
        }

        Activity activity = null;
        if (viewGroup.getContext() instanceof Activity) {
            activity = (Activity) viewGroup.getContext();
        } else {
            // Views whose context is not an activity fall back to APP's current activity; with
            // none, nothing changes.
            activity = APP.getCurrActivity();
        }
        if (activity == null) {
            return;
        }
        View decorView = viewGroup.getRootView();
        if (Build.VERSION.SDK_INT < 21 || decorView == null || !decorView.isAttachedToWindow()) {
            return;
        }

        // The root view's Window is read from its mWindow field through Util.getField; if that is
        // not a Window, the color is left unchanged.
        Object o = Util.getField(decorView, "mWindow");
        if (!(o instanceof Window)) {
            return;
        }
        Window window = (Window) o;
        // True when the view sits in the activity's own window rather than in a separate window.
        boolean isActivityViewGroup = window == activity.getWindow();
        // Only the TXT reader's own window is skipped; other windows opened over it are still
        // colored.
        if (activity instanceof Activity_BookBrowser_TXT && isActivityViewGroup) { //TXT阅读模式下不用管
            return;
        }
        boolean isNightMode = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode();
        if (isNightMode) {
            // Night mode blends 60% toward opaque black, so white 0xFFFFFFFF becomes 0xFF666666
            // (255 × 0.4 = 102 per channel).
            setNavigationBarColor(window, ColorUtils.blendARGB(defaultNavBarColor, 0xff000000, 0.6f));
        } else {
            setNavigationBarColor(window, defaultNavBarColor);
        }
    }

}
