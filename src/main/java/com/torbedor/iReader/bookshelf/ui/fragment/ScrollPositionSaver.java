/*
 * Writes into the owning fragment's lastPosition and lastOffset fields so a later restore can use
 * them; the RecyclerView must use a GridLayoutManager or the cast fails.
 */
package com.torbedor.iReader.bookshelf.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

// 记录首个可见项的位置与偏移，然后滚动回顶部
class ScrollPositionSaver implements Runnable {
    final BookShelfAllFragmentBase fragment;

    ScrollPositionSaver(BookShelfAllFragmentBase owner) {
        fragment = owner;
    }

    @Override
    public void run() {
        GridLayoutManager lm = (GridLayoutManager) fragment.recyclerView.getLayoutManager();
        // With no attached children the saved values stay as they were, and no scroll happens.
        if (lm.getChildCount() == 0) return;
        View firstItem = lm.getChildAt(0);
        fragment.lastPosition = lm.getPosition(firstItem);
        fragment.lastOffset = firstItem.getTop();
        fragment.recyclerView.smoothScrollToPosition(0);
    }
}
