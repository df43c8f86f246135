package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.IWindowMenu;

import autoscroll.AutoScrollController;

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

    /** Auto reading starts; its panel shows first, and the page moves on once the panel is closed. */
    @Override
    public void onShowAutoScroll() {
        if (fragment.mAutoScrollController == null) {
            fragment.mAutoScrollController = new AutoScrollController();
        }
        fragment.mAutoScrollController.start(fragment.layoutCore);
        fragment.showAutoScrollWindow();
    }

    @Override
    public void onStartTts() {
        fragment.startTts();
    }
}
