package com.torbedor.iReader.ui.fragment;

import android.widget.AbsListView;

/**
 * Passed to APP.setPauseOnScrollListener, which pauses image loading while the list flings and
 * forwards the scroll events here: once the list comes to rest on its last row, the next page is
 * loaded as if the footer had been tapped.
 */
class ScrollPauseListener implements AbsListView.OnScrollListener {
    final MessageBaseFragment fragment;

    ScrollPauseListener(MessageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !fragment.isEditMode()
                && view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1) {
            FooterClickListener.loadMore(fragment);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
