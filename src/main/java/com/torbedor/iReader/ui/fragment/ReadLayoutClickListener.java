/*
 * Click handler for the refund page's reading stats: it forwards the tap to the presenter's
 * jumpReport and ignores it while no presenter is set.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;

/**
 * The reading stats open the reading report.
 */
class ReadLayoutClickListener implements View.OnClickListener {

    private final RefundFragment mFragment;

    ReadLayoutClickListener(RefundFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (mFragment.getPresenter() != null) {
            mFragment.getPresenter().jumpReport();
        }
    }
}
