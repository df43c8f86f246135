package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 一个Activity的浮动窗口：同一id同时只有一个，后显示的在上层，按键先给最上层窗口
 */
public class WindowControl implements IWindowControl {
    /** 阅读菜单 */
    public static final int ID_MENU = 900000000;

    private final Activity mActivity;
    private final ArrayList<AbsWindow> mWindows = new ArrayList<AbsWindow>();

    private static final Map<Activity, WeakReference<WindowControl>> sControls = new WeakHashMap<Activity, WeakReference<WindowControl>>();

    public WindowControl(Activity activity) {
        mActivity = activity;
        synchronized (sControls) {
            sControls.put(activity, new WeakReference<WindowControl>(this));
        }
    }

    /**
     * Activity的窗口管理（Activity创建的那个），没有时新建
     */
    public static WindowControl getWindowControl(Activity activity) {
        synchronized (sControls) {
            WeakReference<WindowControl> ref = sControls.get(activity);
            WindowControl control = ref != null ? ref.get() : null;
            return control != null ? control : new WindowControl(activity);
        }
    }

    @Override
    public void show(int id, AbsWindow window) {
        if (window == null) {
            return;
        }
        AbsWindow old = getWindow(id);
        if (old != null) {
            mWindows.remove(old);
            old.removeSelf();
        }
        window.setWindowControl(this);
        window.build(id);
        ViewGroup content = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        content.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWindows.add(window);
        if (window.isEnableAnimation()) {
            window.onEnterAnimation();
        }
    }

    @Override
    public void dissmiss(int id) {
        AbsWindow window = getWindow(id);
        if (window != null) {
            mWindows.remove(window);
            window.performClose();
        }
    }

    @Override
    public boolean isShowing(int id) {
        return getWindow(id) != null;
    }

    @Override
    public AbsWindow getWindow(int id) {
        for (int i = mWindows.size() - 1; i >= 0; i--) {
            if (mWindows.get(i).getWindowControlId() == id) {
                return mWindows.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean hasShowWindow() {
        return !mWindows.isEmpty();
    }

    public boolean hasShowMenu() {
        return isShowing(ID_MENU);
    }

    /**
     * 没有别的窗口时才能打开菜单
     */
    public boolean canOpenMenu() {
        return !hasShowWindow();
    }

    /**
     * 菜单在最上层时才能关闭菜单
     */
    public boolean canCloseMenu() {
        return !mWindows.isEmpty() && mWindows.get(mWindows.size() - 1).getWindowControlId() == ID_MENU;
    }

    @Override
    public boolean dispathKey(KeyEvent event) {
        if (mWindows.isEmpty()) {
            return false;
        }
        return mWindows.get(mWindows.size() - 1).onKey(event);
    }

    /**
     * 立即移除所有窗口
     */
    public void clear() {
        for (int i = mWindows.size() - 1; i >= 0; i--) {
            mWindows.get(i).removeSelf();
        }
        mWindows.clear();
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (int i = 0; i < mWindows.size(); i++) {
            mWindows.get(i).onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * 分屏状态变化后窗口位置已不对，全部关闭
     */
    public void resetByMultiWindow(boolean immersive) {
        clear();
    }
}
