/*
 * Forwards the click to the presenter's clickBtnLeft. The presenter is looked up at click time,
 * and the click does nothing while it is null.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;

/**
 * The left bottom button keeps the purchase.
 */
class BottomLeftClickListener implements View.OnClickListener {

    private final RefundFragment mFragment;

    BottomLeftClickListener(RefundFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (mFragment.getPresenter() != null) {
            mFragment.getPresenter().clickBtnLeft();
        }
    }
}
