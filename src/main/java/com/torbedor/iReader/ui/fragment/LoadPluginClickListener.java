/*
 * Retries a plugin load on click: it hides the fragment's error view, shows its loading view, then
 * asks the fragment's presenter, cast to PluginPresenter, to load the URL given at construction.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;

import com.torbedor.iReader.ui.presenter.PluginPresenter;

class LoadPluginClickListener implements View.OnClickListener {
    final LoadPluginFragment fragment;
    final String loadUrl;

    LoadPluginClickListener(LoadPluginFragment fragment, String loadUrl) {
        this.fragment = fragment;
        this.loadUrl = loadUrl;
    }

    @Override
    public void onClick(View view) {
        fragment.errorView.setVisibility(View.GONE);
        fragment.loadingView.setVisibility(View.VISIBLE);
        ((PluginPresenter)fragment.mPresenter).loadPlugin(loadUrl);
    }
}
