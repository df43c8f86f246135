/*
 * Finishes a chapter-accept attempt on the activity reached through PostLoadCallback by clearing
 * its pending flag. It then either opens the chapter fragment with the stored arguments, or
 * restores the content panel and shows a failure toast.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

class ChapterAcceptRunnable implements Runnable {
    final PostLoadCallback owner;
    final boolean visible;
    ChapterAcceptRunnable(PostLoadCallback owner, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }
    @Override
    public void run() {
                // A finishing activity is left untouched, so pending stays set.
                if (owner.activity.isFinishing()) return;
                owner.activity.pending = false;
                if (visible) {
                    owner.activity.pendingTask = null;
                    owner.activity.chapterFragment.setArguments(owner.activity.arguments);
                    // Both bars are hidden before the chapter fragment starts, and either bar may
                    // be null.
                    if (owner.activity.topBar != null) owner.activity.topBar.setVisibility(View.INVISIBLE);
                    if (owner.activity.bottomBar != null) owner.activity.bottomBar.setVisibility(View.INVISIBLE);
                    owner.activity.getCoverFragmentManager().startFragment(owner.activity.chapterFragment, owner.activity.containerId);
                } else {
                    if (owner.activity.errorPanel != null && owner.activity.contentPanel != null) {
                        owner.activity.errorPanel.setVisibility(View.GONE);
                        owner.activity.contentPanel.setVisibility(View.VISIBLE);
                    }
                    APP.showToast(owner.activity.getResources().getString(R.string.chapter_accept_fail));
                }
    }
}
