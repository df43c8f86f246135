/*
 * Keeps one process-wide registry of theme listeners in two lists of weak references, and passes a
 * night-mode change on to both lists. The fixed list is kept for the life of the instance, and the
 * temporary list is emptied by clearTmpViews. Registering and collecting are synchronized on the
 * single instance. The callbacks run outside the lock on a snapshot, so a listener may register or
 * clear the lists during its own callback. Listeners that have been garbage-collected are dropped
 * only when onThemeChanged walks the lists.
 */
package com.torbedor.iReader.theme.loader;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 夜间模式View登记：固定列表一直保留，临时列表在release时清空
 */
public class NightThemeManager {
    private static final NightThemeManager sInstance = new NightThemeManager();

    /**
     * Weak references let a registered view be collected without unregistering, and its empty
     * entry stays until the next broadcast removes it.
     */
    private final List<WeakReference<OnThemeChangedListener>> mFixViews = new ArrayList<WeakReference<OnThemeChangedListener>>();
    private final List<WeakReference<OnThemeChangedListener>> mTmpViews = new ArrayList<WeakReference<OnThemeChangedListener>>();

    public static NightThemeManager getInstance() {
        return sInstance;
    }

    public synchronized void addFixView(OnThemeChangedListener view) {
        add(mFixViews, view);
    }

    public synchronized void addTmpView(OnThemeChangedListener view) {
        add(mTmpViews, view);
    }

    public synchronized void clearTmpViews() {
        mTmpViews.clear();
    }

    public void onThemeChanged(boolean isNight) {
        List<OnThemeChangedListener> views = new ArrayList<OnThemeChangedListener>();
        synchronized (this) {
            collect(mFixViews, views);
            collect(mTmpViews, views);
        }
        for (OnThemeChangedListener view : views) {
            view.onThemeChanged(isNight);
        }
    }

    /**
     * Duplicates are found by identity, so adding the same listener again still leaves a single
     * entry.
     */
    private static void add(List<WeakReference<OnThemeChangedListener>> list, OnThemeChangedListener view) {
        for (WeakReference<OnThemeChangedListener> ref : list) {
            if (ref.get() == view) {
                return;
            }
        }
        list.add(new WeakReference<OnThemeChangedListener>(view));
    }

    private static void collect(List<WeakReference<OnThemeChangedListener>> list, List<OnThemeChangedListener> out) {
        Iterator<WeakReference<OnThemeChangedListener>> it = list.iterator();
        while (it.hasNext()) {
            OnThemeChangedListener l = it.next().get();
            if (l == null) {
                it.remove();
            } else {
                out.add(l);
            }
        }
    }
}
