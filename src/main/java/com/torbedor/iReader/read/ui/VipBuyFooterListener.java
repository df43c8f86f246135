/*
 * Handles the footer of the VIP purchase dialog. Which value 11 orders the chapter with titleFlags
 * AND buttonFlags and logs a buy click. Which value 12 logs a cancel click for super VIP only, and
 * other values do nothing. Every event field comes from the dialog runnable and the fragment's
 * presenter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class VipBuyFooterListener implements IDefaultFooterListener {
    @Override
    public void onEvent(int which, Object data) {
        EventMapData map;
        switch (which) {
            case 12:
                // A regular VIP cancel returns without logging.
                if (!outer.superVip) {
                    return;
                }
                map = new EventMapData();
                map.page_type = "reading";
                map.page_name = outer.fragment.mPresenter.getCurrentBookName();
                map.page_key = outer.fragment.mPresenter.getViewBookName();
                map.cli_res_type = "cancel";
                map.block_type = "window";
                map.block_name = "svip购买书籍弹窗";
                Util.clickEvent(map);
                return;
            case 11:
                // The order is placed before logging, for both tiers; for example, titleFlags 5
                // and buttonFlags 4 give 4.
                outer.fragment.orderChapter(outer.titleFlags & outer.buttonFlags);
                // The two buy branches differ only in block_name.
                if (!outer.superVip) {
                    map = new EventMapData();
                    map.page_type = "reading";
                    map.page_name = outer.fragment.mPresenter.getCurrentBookName();
                    map.page_key = outer.fragment.mPresenter.getViewBookName();
                    map.cli_res_type = "buy";
                    map.block_type = "window";
                    map.block_name = "vip购买书籍弹窗";
                    Util.clickEvent(map);
                    return;
                }
                map = new EventMapData();
                map.page_type = "reading";
                map.page_name = outer.fragment.mPresenter.getCurrentBookName();
                map.page_key = outer.fragment.mPresenter.getViewBookName();
                map.cli_res_type = "buy";
                map.block_type = "window";
                map.block_name = "svip购买书籍弹窗";
                Util.clickEvent(map);
                return;
            default:
                return;
        }
    }

    VipBuyFooterListener(VipBuyDialogRunnable outer) {
        this.outer = outer;
    }

    final VipBuyDialogRunnable outer;
}
