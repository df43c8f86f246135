/*
 * Links the reading-progress seek bar to the progress footer. onSeek stores the value in
 * mCurProgress and hands it to the chapter listener. adjust handles value changes: it shows the
 * jump reminder, updates the page percent, and looks up the chapter name for the position through
 * mCore.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.read.iReader.plugin.R;

class ProgressSeekListener implements ListenerSeek {
    final ReadFooterProgressLayout progressLayout;

    ProgressSeekListener(ReadFooterProgressLayout layout) {
        progressLayout = layout;
    }

    @Override
    public void onSeek(View view, int progress, int max, boolean fromUser) {
        progressLayout.mCurProgress = progress;
        if (progressLayout.mChapterListener != null) {
            progressLayout.mChapterListener.onChangeSeek(view, progressLayout.mCurProgress);
        }
    }

    @Override
    public void adjust(View view, int progress, int max, boolean fromUser) {
        // Negative progress or a max of zero or less returns before any UI work.
        if (progress < 0 || max <= 0) {
            return;
        }

        // Once mDivideFinish is set, every step shows the reminder and updates the page percent.
        if (progressLayout.mDivideFinish) {
            progressLayout.readJumpRemindLayout.setVisibility(View.VISIBLE);
            progressLayout.setPagePercent(progress, max, fromUser);
        }

        // 拖动时
        try {
            // Otherwise the reminder appears only for a nonzero value while the bar's tracking tag
            // holds Boolean true. Any throwable is caught so that the chapter label below still
            // updates.
            if (progress != 0 && (progressLayout.readJumpRemindLayout != null)
                    && progressLayout.readJumpRemindLayout.getVisibility() == View.GONE) {
                Object obj = view.getTag(R.id.id_read_menu_seekbar_tracking);
                if (obj != null && obj instanceof Boolean) {
                    if ((Boolean) obj) {
                        progressLayout.readJumpRemindLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Throwable exception) {
        }

        String chapterName;
        // With mShowByPage set, progress is a page index; otherwise it is divided by 10000 into a
        // fraction, so 2500 becomes 0.25.
        if (progressLayout.mShowByPage) {
            chapterName = progressLayout.mCore.getChapterNameByPageIndex(progress);
        } else {
            chapterName = progressLayout.mCore.getChapterNameByPercent(progress / 10000f);
        }

        if (chapterName != null) {
            progressLayout.mChapName = chapterName;
            progressLayout.setChapName(chapterName);
        } else {
            // A missing name clears the label but keeps the last stored mChapName.
            progressLayout.setChapName("");
        }
    }
}
