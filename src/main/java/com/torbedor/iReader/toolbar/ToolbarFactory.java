/*
 * Finds the first ZYToolbar in a view tree by a depth-first search and forwards its navigation and
 * menu clicks to an IToolbar host. The instance methods remember the toolbar they found, which
 * setTransparentStatusBar then adjusts. They run the host's assembleToolbar on a later pass of the
 * toolbar's message queue. The static bind does the same wiring for a toolbar already at hand and
 * assembles it at once. Both creation paths return null when no toolbar is found.
 */
package com.torbedor.iReader.toolbar;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * 在页面的View树里找出标题栏并把点击事件交给页面
 */
public class ToolbarFactory {

    private ZYToolbar mToolbar;
    private boolean mTransparentStatusBar;

    /**
     * Searches from the window's decor view, so a toolbar anywhere in the activity's layout is
     * found; returns null when there is no window.
     */
    public ZYToolbar createToolbar(Activity activity, IToolbar host) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return createToolbar(activity.getWindow().getDecorView(), host);
    }

    public ZYToolbar createToolbar(View root, final IToolbar host) {
        mToolbar = findToolbar(root);
        if (mToolbar == null) {
            return null;
        }
        bindListeners(mToolbar, host);
        if (host != null) {
            // The host holds the toolbar only once this returns, so it is assembled just after.
            mToolbar.post(new Runnable() {
                @Override
                public void run() {
                    host.assembleToolbar();
                }
            });
        }
        return mToolbar;
    }

    public static void bind(ZYToolbar toolbar, final IToolbar host) {
        if (toolbar == null || host == null) {
            return;
        }
        bindListeners(toolbar, host);
        host.assembleToolbar();
    }

    private static void bindListeners(ZYToolbar toolbar, final IToolbar host) {
        if (toolbar == null || host == null) {
            return;
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onNavigationClick(v);
            }
        });
        toolbar.setOnMenuItemClickListener(new ZYToolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return host.onToolMenuItemClick(item);
            }
        });
    }

    /**
     * 沉浸式状态栏下标题栏顶部留出状态栏高度
     */
    public void setTransparentStatusBar(boolean transparent) {
        // Returns early when the state is unchanged, so calling twice with true does not add the
        // status bar height twice.
        if (mToolbar == null || mTransparentStatusBar == transparent) {
            return;
        }
        mTransparentStatusBar = transparent;
        int statusBarHeight = 0;
        // The framework's status_bar_height dimen supplies the height; if it is not found, the
        // height stays 0 and only the flag changes.
        int resId = mToolbar.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = mToolbar.getResources().getDimensionPixelSize(resId);
        }
        // Example with a 24px status bar and top padding 8: turning on gives 32, and turning off
        // gives 8 again; the clamp keeps the padding from going below 0.
        int top = transparent ? mToolbar.getPaddingTop() + statusBarHeight : Math.max(0, mToolbar.getPaddingTop() - statusBarHeight);
        mToolbar.setPadding(mToolbar.getPaddingLeft(), top, mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());
        ViewGroup.LayoutParams lp = mToolbar.getLayoutParams();
        // Only a fixed pixel height is changed, because wrap_content and match_parent are negative
        // constants and a height of 0 is excluded.
        if (lp != null && lp.height > 0) {
            lp.height += transparent ? statusBarHeight : -statusBarHeight;
            mToolbar.setLayoutParams(lp);
        }
    }

    /**
     * Returns the view itself if it is a ZYToolbar, otherwise the first match among its children
     * in order, depth first, or null if there is none.
     */
    public static ZYToolbar findToolbar(View view) {
        if (view instanceof ZYToolbar) {
            return (ZYToolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ZYToolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
