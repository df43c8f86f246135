/*
 * Base presenter that holds its page and receives the page's lifecycle, result and message calls;
 * each hook does nothing unless a subclass overrides it. Besides the page, its only state is a
 * destroyed flag: onCreate clears it, onDestroy sets it, and isViewAttached needs a non-null page
 * with the flag clear.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

/**
 * Presenter基类：持有页面，随页面生命周期回调
 */
public class BasePresenter<V> {
    protected V mView;
    private boolean mDestroyed;

    public BasePresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null && !mDestroyed;
    }

    public void onCreate(Bundle savedInstanceState) {
        mDestroyed = false;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
        mDestroyed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returning false means the message was not handled.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }
}
