/*
 * Preference page base class that places a ZYToolbar above the standard preference list and
 * forwards lifecycle calls to an optional presenter. onCreateView wraps the list; onViewCreated
 * binds the toolbar and then tells the presenter. Resume, pause and destroy are passed on after
 * the framework's own handling. Theme changes and navigation clicks go to the toolbar and to the
 * hosting screen.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.toolbar.ToolbarFactory;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * A preference page with a title bar on top and a presenter that follows its life cycle.
 */
public abstract class AbsFragmentSetting<P extends BasePresenter> extends PreferenceFragment {

    /**
     * Must be set before onViewCreated, or the presenter misses that call; while it is null, every
     * lifecycle call skips it.
     */
    protected P presenter;
    protected ZYToolbar toolbar;
    private Handler mHandler;

    public void setPresenter(P p) {
        presenter = p;
    }

    /**
     * Created on first use and bound to the main looper, so posted work runs on the UI thread
     * whichever thread asks.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list gets height 0 and weight 1, so it fills whatever space the toolbar leaves
        // below.
        View list = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        toolbar = new ZYToolbar(inflater.getContext());
        layout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is bound only when the subclass implements IToolbar; otherwise it stays an
        // empty bar.
        if (toolbar != null && this instanceof com.torbedor.iReader.toolbar.IToolbar) {
            ToolbarFactory.bind(toolbar, (com.torbedor.iReader.toolbar.IToolbar) this);
        }
        if (presenter != null) {
            presenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /** Views that follow the theme are handed to the hosting screen. */
    public void addThemeView(View view) {
        // A detached page, where getActivity is null, or a host without IAddThemeView simply drops
        // the view.
        if (getActivity() instanceof IAddThemeView) {
            ((IAddThemeView) getActivity()).addThemeView(view);
        }
    }

    public void onThemeChanged(boolean isNight) {
        if (toolbar != null) {
            toolbar.onThemeChanged(isNight);
        }
    }

    /**
     * Returns false, so a menu item counts as unhandled unless a subclass overrides this.
     */
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    public void onNavigationClick(View view) {
        // The back arrow acts like the back key of the hosting screen; on a detached page it does
        // nothing.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
