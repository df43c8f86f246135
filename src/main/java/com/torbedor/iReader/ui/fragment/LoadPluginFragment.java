package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoadPluginPresenter;
import com.torbedor.iReader.ui.view.widget.CommonDefaultPage;
import com.torbedor.iReader.ui.view.widget.CommonLoadingPage;
import com.torbedor.read.iReader.plugin.R;

/**
 * Stands in for a plugin page while the plugin is fetched: a loading view, or an error view that
 * retries the failed step when tapped. LoadPluginPresenter opens the plugin once it is installed.
 */
public class LoadPluginFragment extends BaseFragment<LoadPluginPresenter> {

    View loadingView;
    View errorView;

    public LoadPluginFragment() {
        setPresenter(new LoadPluginPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        CommonLoadingPage loading = new CommonLoadingPage(inflater.getContext());
        CommonDefaultPage error = new CommonDefaultPage(inflater.getContext());
        error.setImageTips(R.drawable.empty_nonet, R.string.common_error_page_net);
        error.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(error, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = loading;
        errorView = error;
        return root;
    }

    @Override
    protected boolean isUseToolbar() {
        return true;
    }

    /** Shows the error view; a tap on it retries the step that failed. */
    public void onError(String action) {
        if (errorView == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setOnClickListener(new LoadPluginClickListener(this, action));
    }

    /** Closes the page at once, without the closing transition. */
    public void finishWithoutAnimation() {
        if (getCoverFragmentManager() != null && getCoverFragmentManager().indexOf(this) > 0) {
            getCoverFragmentManager().finishFragment(this, false);
        } else if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }
}
