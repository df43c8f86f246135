/*
 * Routes a tap on a message row. In edit mode it flips the row's selection through
 * EditModeCallback.toggle; otherwise the presenter's onListItemClick gets the raw click.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点击消息：编辑模式下切换选中，否则交给Presenter打开消息
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final MessageBaseFragment fragment;

    ItemClickListener(MessageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.isEditMode()) {
            // toggle ignores positions outside the data, such as the footer row.
            EditModeCallback.toggle(fragment, position);
        } else {
            fragment.mPresenter.onListItemClick(parent, view, position, id);
        }
    }
}
