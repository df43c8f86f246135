package com.torbedor.iReader.read.ui;

import android.view.View;

/**
 * Passes pinch-image callbacks for one pager position to the gallery.
 */
class GalleryImageStateListener implements com.torbedor.iReader.ui.extension.view.PinchImageView.onImageViewStateChangeListener {
    final GalleryManager.GalleryPagerAdaper adapter;
    final int position;
    GalleryImageStateListener(GalleryManager.GalleryPagerAdaper adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onImageViewDismiss() {
        adapter.manager.dismiss();
    }
    @Override
    public void onShareShow() {
        // Only the currently selected page may show the share view, so callbacks from other pages
        // do nothing.
        if (adapter.manager.shareView != null && adapter.manager.shareView.getVisibility() != View.VISIBLE && position == adapter.manager.currentPage) {
            adapter.manager.shareView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onShareHide() {
        // Only the selected page may hide it.
        if (adapter.manager.shareView != null && adapter.manager.shareView.getVisibility() != View.GONE && position == adapter.manager.currentPage) {
            adapter.manager.shareView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onImageViewShow() {
    }
}
