/*
 * Serves colours, dimensions and drawables from the current skin's Resources, and broadcasts theme
 * changes. When the skin lacks an id, the value comes from the application's own Resources
 * instead. The skin Resources are looked up lazily and cached, and reload and release drop that
 * cache so the next lookup uses whichever skin is active then. reload reads night mode from the
 * reading config and notifies the weakly held listeners registered through attach, then the
 * NightThemeManager registry, in that order.
 */
package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主题资源：颜色、尺寸从当前皮肤读取；reload时通知登记的监听
 */
public class ThemeManager {
    private static final ThemeManager sInstance = new ThemeManager();

    private Resources mResources;
    private final List<WeakReference<OnThemeChangedListener>> mListeners = new ArrayList<WeakReference<OnThemeChangedListener>>();

    public static ThemeManager getInstance() {
        return sInstance;
    }

    /**
     * Uses the skin helper's Resources when the helper exists and returns some, otherwise the
     * application's, and keeps that choice until reload or release sets the field back to null.
     */
    private Resources getResources() {
        if (mResources == null) {
            Resources res = APP.getSkinHelper() == null ? null : APP.getSkinHelper().getResources();
            mResources = res != null ? res : IreaderApplication.getInstance().getResources();
        }
        return mResources;
    }

    public int getColor(int id) {
        // An id missing from the skin throws NotFoundException, and the same id is then read from
        // the application Resources, which throws again if it is missing there as well.
        try {
            return getResources().getColor(id);
        } catch (Resources.NotFoundException e) {
            return IreaderApplication.getInstance().getResources().getColor(id);
        }
    }

    public int getDimensionPixelSize(int id) {
        try {
            return getResources().getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            return IreaderApplication.getInstance().getResources().getDimensionPixelSize(id);
        }
    }

    public Drawable getDrawable(int id) {
        try {
            return getResources().getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return IreaderApplication.getInstance().getResources().getDrawable(id);
        }
    }

    /**
     * A null listener is ignored, and a listener already attached, compared by identity, is not
     * added a second time.
     */
    public synchronized void attach(OnThemeChangedListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<OnThemeChangedListener> ref : mListeners) {
            if (ref.get() == listener) {
                return;
            }
        }
        mListeners.add(new WeakReference<OnThemeChangedListener>(listener));
    }

    public synchronized void detach(OnThemeChangedListener listener) {
        Iterator<WeakReference<OnThemeChangedListener>> it = mListeners.iterator();
        while (it.hasNext()) {
            OnThemeChangedListener l = it.next().get();
            // While looking for the listener to remove, this also prunes every entry whose
            // listener has already been collected.
            if (l == null || l == listener) {
                it.remove();
            }
        }
    }

    /**
     * 重新加载主题并通知监听者
     * @param refreshAll 是否全部刷新
     */
    public void reload(boolean refreshAll) {
        mResources = null;
        boolean isNight = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode();
        // Listeners are copied out under the lock and called after it is released, so a callback
        // can attach or detach without touching the list being iterated.
        List<OnThemeChangedListener> listeners = new ArrayList<OnThemeChangedListener>();
        synchronized (this) {
            Iterator<WeakReference<OnThemeChangedListener>> it = mListeners.iterator();
            while (it.hasNext()) {
                OnThemeChangedListener l = it.next().get();
                if (l == null) {
                    it.remove();
                } else {
                    listeners.add(l);
                }
            }
        }
        for (OnThemeChangedListener l : listeners) {
            l.onThemeChanged(isNight);
        }
        NightThemeManager.getInstance().onThemeChanged(isNight);
    }

    /**
     * 释放缓存的皮肤资源和临时登记的View
     */
    public void release() {
        mResources = null;
        // Only the temporary registrations are cleared; fixed views and listeners attached here
        // stay registered.
        NightThemeManager.getInstance().clearTmpViews();
    }
}
