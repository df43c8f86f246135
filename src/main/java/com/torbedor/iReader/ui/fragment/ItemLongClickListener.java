/*
 * A long press on a message row opens the delete dialog through showDeleteDialog and consumes the
 * event.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * 长按消息弹出删除对话框；编辑模式和底部栏不响应
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MessageBaseFragment fragment;

    ItemLongClickListener(MessageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode, or at positions at or past the data size such as the footer, this returns
        // false, so the press is left unconsumed.
        if (fragment.isEditMode() || position >= fragment.mPresenter.mData.size()) {
            return false;
        }
        fragment.showDeleteDialog(parent, view, position, id);
        return true;
    }
}
