/*
 * Dismisses the gallery and shows it again on the same anchor and chapter, opened at this
 * listener's image index with mode 2.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

class GalleryButtonClickListener implements View.OnClickListener {
    final GalleryManager manager;
    final int index;
    GalleryButtonClickListener(GalleryManager manager, int index) {
        this.manager = manager;
        this.index = index;
    }
    @Override
    public void onClick(View v) {
        manager.dismiss();
        manager.show(manager.anchorView, 2, index, manager.chapterIndex, true);
    }
}
