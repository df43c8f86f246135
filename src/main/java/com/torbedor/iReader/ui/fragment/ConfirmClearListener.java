/*
 * Footer handler for the dialog that confirms clearing a message tab. An event of type 11 empties
 * the MessageCommonFragment captured when the dialog was built, and any other type does nothing.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.message.fragment.MessageCommonFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * 清空列表二次确认弹窗的按钮监听：确认(11)后清空当前Tab的消息
 */
class ConfirmClearListener implements IDefaultFooterListener {
    final MessageFragment fragment;
    final MessageCommonFragment currentFragment;

    ConfirmClearListener(MessageFragment fragment, MessageCommonFragment currentFragment) {
        this.fragment = fragment;
        this.currentFragment = currentFragment;
    }

    @Override
    public void onEvent(int type, Object param) {
        // The tab was captured when the dialog opened and may be null, in which case confirming
        // does nothing.
        if (type == 11 && currentFragment != null) {
            currentFragment.clear();
        }
    }
}
