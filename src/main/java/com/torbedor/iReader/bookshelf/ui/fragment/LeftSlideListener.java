/*
 * Connects LeftSlideMoreLayout callbacks to the shelf fragment, reading and writing the fragment's
 * presenter, tip view and tip strings directly.
 */
package com.torbedor.iReader.bookshelf.ui.fragment;

import com.torbedor.iReader.ui.view.widget.LeftSlideMoreLayout;

class LeftSlideListener implements LeftSlideMoreLayout.IInteractListener {
    final BookShelfFragment fragment;

    LeftSlideListener(BookShelfFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void jump() {
        fragment.mPresenter.enterEditMode();
    }

    @Override
    public void reachCritical(boolean reached) {
        // The tip reads releaseTip while the slide is past the threshold, and slideTip again once
        // it drops back below.
        fragment.slideTipView.setText(reached ? fragment.releaseTip : fragment.slideTip);
    }
}
