/*
 * Enables and disables the page view as the pinch image view reports an enlarged image showing or
 * going away. Share show and hide events are ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.extension.view.PinchImageView;

/**
 * The enlarged image of a page: while it shows, the page does not take touches.
 */
class FeeWindowListener implements PinchImageView.onImageViewStateChangeListener {
    final BookBrowserFragment fragment;

    FeeWindowListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageViewShow() {
        // The page view may not exist yet, so both handlers do nothing to it when it is null.
        if (fragment.contentRoot != null) {
            fragment.contentRoot.setEnabled(false);
        }
    }

    @Override
    public void onImageViewDismiss() {
        if (fragment.contentRoot != null) {
            fragment.contentRoot.setEnabled(true);
        }
    }

    @Override
    public void onShareHide() {
    }

    @Override
    public void onShareShow() {
    }
}
