/*
 * Watches touches on a gallery page without consuming them, since it always returns false. When a
 * second finger goes down, it dismisses the gallery and shows it again at the current page and
 * chapter with mode 2.
 */
package com.torbedor.iReader.read.ui;

import android.view.MotionEvent;
import android.view.View;

class GalleryTouchListener implements View.OnTouchListener {
    final GalleryManager.GalleryPagerAdaper adapter;
    GalleryTouchListener(GalleryManager.GalleryPagerAdaper adapter) {
        this.adapter = adapter;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int actionMask = event.getAction() & 255;
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1 && actionMask == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2) {
            adapter.manager.dismiss();
            adapter.manager.show(adapter.manager.anchorView, 2, adapter.manager.currentPage, adapter.manager.chapterIndex, true);
        }
        return false;
    }
}
