/*
 * Click handler that ignores its stored activity and only posts message 603; whoever receives that
 * message does the cancel handling.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;

import com.torbedor.iReader.app.APP;

/**
 * 支付页右上角的关闭按钮：与返回键相同，按订单取消处理（消息 603）
 */
class FeeCloseClickListener implements View.OnClickListener {

    final ActivityFee activity;

    FeeCloseClickListener(ActivityFee activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        APP.sendEmptyMessage(603);
    }
}
