/*
 * Presenter for a BaseFragment page. Besides the base checks, it counts as attached only while the
 * fragment still returns an Activity.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Fragment页面的Presenter
 */
public class FragmentPresenter<V extends BaseFragment> extends BasePresenter<V> {

    public FragmentPresenter(V view) {
        super(view);
    }

    public V getFragment() {
        return getView();
    }

    @Override
    public boolean isViewAttached() {
        return super.isViewAttached() && mView.getActivity() != null;
    }
}
