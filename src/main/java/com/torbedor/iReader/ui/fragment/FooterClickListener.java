package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.ui.view.message.MessageFooterView;

/**
 * 列表底部点击：还有更多(0)或加载失败(3)时加载下一页
 */
class FooterClickListener implements MessageFooterView.OnFooterClickListener {
    final MessageBaseFragment fragment;

    FooterClickListener(MessageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFooterClick(int state) {
        loadMore(fragment);
    }

    /**
     * Asks for the next page unless one is already loading (1) or the last page is shown (2).
     */
    static void loadMore(MessageBaseFragment fragment) {
        int state = fragment.footerView.getState();
        if (state == MessageFooterView.STATE_MORE || state == MessageFooterView.STATE_FAILED) {
            fragment.footerView.setState(MessageFooterView.STATE_LOADING);
            fragment.mPresenter.loadMore();
        }
    }
}
