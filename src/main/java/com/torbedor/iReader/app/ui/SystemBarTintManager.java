/*
 * Adds two tint views to the activity's decor view and colours them to fill the space behind a
 * transparent status bar and navigation bar. Both start hidden. The enable setters switch a view
 * between VISIBLE and GONE and record the flag that the getters return. The colour and resource
 * setters only change a view's background.
 */
package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏/导航栏下，在窗口顶部和底部各放一块着色的View
 */
public class SystemBarTintManager {

    private final View mStatusBarTintView;
    private final View mNavBarTintView;
    private boolean mStatusBarTintEnabled;
    private boolean mNavBarTintEnabled;

    /**
     * Build this after the window's decor view exists; both views are appended to it at once, so
     * every instance adds two more views.
     */
    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Heights come from the platform's own dimens, looked up by name; when a name is not
        // found, the height is 0 and that strip takes no space.
        int statusHeight = getDimen(activity, "status_bar_height");
        int navHeight = getDimen(activity, "navigation_bar_height");

        mStatusBarTintView = new View(activity);
        // FrameLayout.LayoutParams with TOP or BOTTOM gravity pin each strip to its edge over the
        // full width; this relies on the decor view laying children out as a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);

        mNavBarTintView = new View(activity);
        FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navHeight);
        navParams.gravity = Gravity.BOTTOM;
        mNavBarTintView.setLayoutParams(navParams);
        mNavBarTintView.setVisibility(View.GONE);
        decorView.addView(mNavBarTintView);
    }

    private static int getDimen(Activity activity, String name) {
        // getIdentifier returns 0 for an unknown name, which the check below turns into height 0.
        int resId = activity.getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
        // The flag and the visibility change together, so isStatusBarTintEnabled always matches
        // what is shown.
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintEnabled = enabled;
        mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public boolean isStatusBarTintEnabled() {
        return mStatusBarTintEnabled;
    }

    public boolean isNavBarTintEnabled() {
        return mNavBarTintEnabled;
    }

    /**
     * Only the background changes; the colour shows only while the tint is enabled.
     */
    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }

    public void setStatusBarTintResource(int res) {
        mStatusBarTintView.setBackgroundResource(res);
    }

    public void setNavigationBarTintColor(int color) {
        mNavBarTintView.setBackgroundColor(color);
    }

    public void setNavigationBarTintResource(int res) {
        mNavBarTintView.setBackgroundResource(res);
    }
}
