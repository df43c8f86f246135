/*
 * Flips mIsBookOpened and uses the new value as the night-mode flag. It pushes the flag, in order,
 * to the highlighter, the render config, a chapter change, the theme reload and the status bar
 * tint.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.theme.loader.ThemeManager;

class NightModeToggleTask implements Runnable
{
    final BookBrowserFragment fragment;

    NightModeToggleTask(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.mIsBookOpened = !fragment.mIsBookOpened;
        if (fragment.highLighter != null)
        {
            fragment.highLighter.setNightMode(fragment.mIsBookOpened);
        }
        // Reads mBook.isFixedLayout(), so a book must be loaded when this runs.
        fragment.configChanger.enableNightMode(fragment.mIsBookOpened, fragment.mBook.isFixedLayout());
        fragment.postChapterChange(-2);
        ThemeManager.getInstance().reload(true);
        fragment.updateStatusBarTint();
    }
}
