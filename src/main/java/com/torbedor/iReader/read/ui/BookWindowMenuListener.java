package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.IWindowMenu;

/**
 * The entries of the reading menu bar that open another window or mode of the reader.
 */
class BookWindowMenuListener implements IWindowMenu {
    final BookBrowserFragment fragment;

    BookWindowMenuListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShowChapterMark() {
        fragment.showChapterMarkWindow(false);
    }

    @Override
    public void onToggleNight() {
        fragment.runWithOverlaySnapshot(new NightModeToggleTask(fragment));
    }

    @Override
    public void onShowFont() {
        fragment.showAllFontWindow();
    }

    @Override
    public void onShowAutoScroll() {
        fragment.showAutoScrollWindow();
    }

    @Override
    public void onStartTts() {
        fragment.startTts();
    }
}
