/*
 * Forwards the click to the presenter's clickBtnRefund. The presenter is looked up at click time,
 * and the click does nothing while it is null.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;

/**
 * The refund button asks for the refund.
 */
class BottomRefundClickListener implements View.OnClickListener {

    private final RefundFragment mFragment;

    BottomRefundClickListener(RefundFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (mFragment.getPresenter() != null) {
            mFragment.getPresenter().clickBtnRefund();
        }
    }
}
