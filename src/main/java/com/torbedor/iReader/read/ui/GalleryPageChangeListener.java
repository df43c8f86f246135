/*
 * Keeps the gallery manager in step with the pager. A selected page becomes currentPage, and the
 * indicator counts from one, so page 0 of 5 shows 1 of 5. When scrolling settles, the user status
 * for that page is reloaded, and the reader stores the chapter and page and refreshes.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

class GalleryPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final GalleryManager manager;
    GalleryPageChangeListener(GalleryManager manager) {
        this.manager = manager;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
    @Override
    public void onPageSelected(int position) {
        // A readingSlide event is logged only when slideMode is 1.
        if (manager.slideMode == 1) {
            BEvent.event("readingSlide");
        }
        manager.currentPage = position;
        manager.pagerView.setIndex(manager.currentPage + 1, manager.pageCount);
        manager.pagerView.postInvalidate();
    }
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == 0) {
            manager.reloadUserStatus(manager.currentPage);
            manager.reader.setGalleryIndex(manager.chapterIndex, manager.currentPage);
            manager.reader.onRefreshPage(false);
        }
    }
}
