package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.message.adapter.MessageAdapter;
import com.torbedor.iReader.ui.presenter.MessageBasePresenter;

/**
 * 编辑模式下点击消息：切换该条的选中状态，更新选中计数并通知选择监听
 */
class EditModeCallback implements MessageAdapter.OnCheckListener {
    final MessageBaseFragment fragment;

    EditModeCallback(MessageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheck(int position) {
        toggle(fragment, position);
    }

    /**
     * The presenter's counter moves by one per call without reading the old flag, so the new state
     * is worked out here from the row's IS_SELECTED flag (missing means not selected).
     */
    static void toggle(MessageBaseFragment fragment, int position) {
        if (position < 0 || position >= fragment.mPresenter.mData.size()) {
            return;
        }
        Object selected = fragment.mPresenter.mData.get(position).get(MessageBasePresenter.IS_SELECTED);
        boolean checked = selected instanceof Boolean && (Boolean) selected;
        fragment.setItemChecked(position, !checked);
        if (fragment.selectListener != null) {
            fragment.selectListener.onSelect(position);
        }
    }
}
