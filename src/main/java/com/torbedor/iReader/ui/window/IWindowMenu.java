package com.torbedor.iReader.ui.window;

/**
 * The entries of the reading menu bar that open another reader window or mode.
 */
public interface IWindowMenu {
    /** The catalog and bookmark window. */
    void onShowChapterMark();

    /** Day or night reading. */
    void onToggleNight();

    /** The font window. */
    void onShowFont();

    /** The auto-scroll panel. */
    void onShowAutoScroll();

    /** Reading aloud. */
    void onStartTts();
}
