package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.view.listener.ProgressListener;

/**
 * The progress slider of the reading menu (ReadFooterProgressLayout): its value is the place in
 * the book in ten-thousandths, which goes to the chapter at that place; the buttons beside it,
 * tagged "Pre" and "Next", go to the chapter before or after.
 */
class BookProgressListener implements ProgressListener {
    private static final float MAX_PROGRESS_PERCENT = 10000f;

    final BookBrowserFragment fragment;

    BookProgressListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChangeSeek(View v, float f) {
        if (fragment.layoutCore == null || !fragment.layoutCore.isBookOpened()) {
            return;
        }
        int count = fragment.layoutCore.getChapterCount();
        if (count <= 0) {
            return;
        }
        int chapter = Math.min(count - 1, Math.max(0, (int) (f / MAX_PROGRESS_PERCENT * count)));
        fragment.layoutCore.onGotoChap(chapter);
    }

    @Override
    public void onPreNextClick(View v) {
        if (fragment.layoutCore == null || !fragment.layoutCore.isBookOpened()) {
            return;
        }
        int chapter = fragment.layoutCore.getChapIndexCur() + ("Pre".equals(v.getTag()) ? -1 : 1);
        if (chapter >= 0 && chapter < fragment.layoutCore.getChapterCount()) {
            fragment.layoutCore.onGotoChap(chapter);
        }
    }
}
