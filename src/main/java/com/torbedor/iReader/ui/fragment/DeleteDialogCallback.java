/*
 * Handles a choice in the long-press delete dialog for one message row. Any choice updates the
 * dialog view, and id 0 deletes the stored row through the presenter, passing the tab key, the
 * position and the row's id.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.Map;

/**
 * 长按消息弹出的删除对话框：键0删除该条消息，键1取消
 */
class DeleteDialogCallback implements OnZYItemClickListener {
    final MessageBaseFragment fragment;
    final int position;

    DeleteDialogCallback(MessageBaseFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int itemPosition, long id) {
        // The dialog closes on either choice.
        fragment.mListDialogHelper.updateView(itemPosition);
        // The size check covers a list that shrank after the long press; for example, position 5
        // with 5 rows left deletes nothing.
        if ((int) id == 0 && position < fragment.mPresenter.mData.size()) {
            Map<String, Object> message = fragment.mPresenter.mData.get(position);
            // The row map must hold an Integer under "id", because a missing value fails when it
            // is unboxed to int.
            int msgId = (Integer) message.get("id");
            fragment.mPresenter.deleteMsg(fragment.getTypeKey(), position, msgId);
        }
    }
}
