/*
 * Click handler for the refund page's error cover: a tap asks the RefundFragment's presenter to
 * run clickErrorLayout.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;

/**
 * The error page retries the request.
 */
class CoverClickListener implements View.OnClickListener {

    private final RefundFragment mFragment;

    CoverClickListener(RefundFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tap is ignored while the page has no presenter.
        if (mFragment.getPresenter() != null) {
            mFragment.getPresenter().clickErrorLayout();
        }
    }
}
