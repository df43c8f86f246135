/*
 * Back button on the fee page: it steps the web view back one page and records a click event
 * tagged as an order page back action.
 */
package com.torbedor.iReader.online.ui;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

class FeeBackClickListener implements View.OnClickListener {

    final ActivityFee activity;

    FeeBackClickListener(ActivityFee activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without a web view nothing happens and no event is logged.
        if (activity.webView != null) {
            activity.webView.goBack();

            // behavior 点击事件
            ArrayMap<String, String> mPageParams = new ArrayMap<>();
            mPageParams.put("page_type", "order");
            mPageParams.put("page_name", "");
            mPageParams.put("page_key", "");
            mPageParams.put("cli_res_type", "back");
            BEvent.clickEvent(mPageParams, true, null);
        }
    }
}
