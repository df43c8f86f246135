/*
 * Activity base that attaches to ThemeManager while alive and keeps a list of views registered for
 * theme changes. On a change, each live view that implements OnThemeChangedListener is told first,
 * then every live view is invalidated. Views are held through weak references, and cleared entries
 * are dropped on removal and on each change.
 */
package com.torbedor.iReader.theme.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 支持主题切换的Activity基类：登记的View在主题变化时一起刷新
 */
public class ThemeFragmentActivity extends FragmentActivity implements OnThemeChangedListener, IAddThemeView {

    /**
     * Weak references let registered views be garbage collected without being removed first.
     */
    private final List<WeakReference<View>> mThemeViews = new ArrayList<WeakReference<View>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops further theme callbacks to this finishing screen.
        ThemeManager.getInstance().detach(this);
        mThemeViews.clear();
    }

    @Override
    public void addThemeView(View view) {
        if (view == null) {
            return;
        }
        // Duplicates are found by identity, so the same view added twice is kept once.
        for (WeakReference<View> ref : mThemeViews) {
            if (ref.get() == view) {
                return;
            }
        }
        mThemeViews.add(new WeakReference<View>(view));
    }

    public void removeThemeView(View view) {
        Iterator<WeakReference<View>> it = mThemeViews.iterator();
        while (it.hasNext()) {
            View v = it.next().get();
            // Also drops references whose views were already collected.
            if (v == null || v == view) {
                it.remove();
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isNightTheme) {
        // Live views are copied out before any callback runs, so a callback that adds or removes
        // views does not change the list being iterated.
        List<View> views = new ArrayList<View>();
        Iterator<WeakReference<View>> it = mThemeViews.iterator();
        while (it.hasNext()) {
            View v = it.next().get();
            if (v == null) {
                it.remove();
            } else {
                views.add(v);
            }
        }
        for (View v : views) {
            if (v instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) v).onThemeChanged(isNightTheme);
            }
            // Every live view is redrawn, whether or not it implements the listener.
            v.invalidate();
        }
    }
}
