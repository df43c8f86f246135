/*
 * When the message screen's empty view is clicked, it switches that view to its loading state and
 * asks the fragment's presenter to load the data again.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;

import com.torbedor.iReader.ui.view.widget.CommonEmptyView;

class MessageEmptyViewClickListener implements CommonEmptyView.OnViewClickListener {
    final MessageFragment fragment;

    MessageEmptyViewClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.emptyView.loading();
        fragment.mPresenter.loadData();
    }
}
