/*
 * Builds and shows the VIP purchase dialog, choosing the title and tip text for regular or super
 * VIP, and logs an exposure event for it. The stored title and button flags are not used here.
 * VipBuyFooterListener reads them through this object when the buy button is pressed.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.read.iReader.plugin.R;

class VipBuyDialogRunnable implements Runnable {
    @Override
    public void run() {
        // The activity must be an ActivityBase, or this cast throws.
        AlertDialogController alert = ((ActivityBase) fragment.getActivity()).getAlertDialogController();
        ViewGroup content = (ViewGroup) LayoutInflater.from(
                fragment.getActivity()).inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(content);

        TextView shelfDialogText = (TextView) content.findViewById(R.id.alert_vip_buy);
        // The footer listener is set before showDialog, so button presses reach
        // VipBuyFooterListener.
        alert.setListenerResult(new VipBuyFooterListener(this));
        shelfDialogText.setText(superVip ? fragment.getString(R.string.super_vip_buy_tip) : fragment.getString(R.string.vip_buy_tip));
        // The buttons are cancel and buy-confirm. superVip chooses between the two title strings,
        // just as it does for the tip.
        alert.showDialog(fragment.getActivity(), content, superVip ? fragment.getString(R.string.super_vip_buy_title) : fragment.getString(R.string.vip_buy_title), fragment.getString(R.string.cancel), fragment.getString(R.string.vip_buy_yes), true);
        // Both branches fill the same event fields and differ only in block_name, which marks the
        // regular or super VIP popup.
        if (!superVip) {
            EventMapData map = new EventMapData();
            map.page_type = "reading";
            map.page_name = fragment.mPresenter.getCurrentBookName();
            map.page_key = fragment.mPresenter.getViewBookName();
            map.cli_res_type = "expose";
            map.block_type = "window";
            map.block_name = "vip购买书籍弹窗";
            Util.showEvent(map);
        } else {
            EventMapData map = new EventMapData();
            map.page_type = "reading";
            map.page_name = fragment.mPresenter.getCurrentBookName();
            map.page_key = fragment.mPresenter.getViewBookName();
            map.cli_res_type = "expose";
            map.block_type = "window";
            map.block_name = "svip购买书籍弹窗";
            Util.showEvent(map);
        }
    }

    VipBuyDialogRunnable(BookBrowserFragment fragment, int titleFlags, int buttonFlags, boolean superVip) {
        this.fragment = fragment;
        this.titleFlags = titleFlags;
        this.buttonFlags = buttonFlags;
        this.superVip = superVip;
    }

    final BookBrowserFragment fragment;
    /**
     * Combined with buttonFlags by bitwise AND in the footer listener; for example, 6 & 3 gives 2
     * for orderChapter.
     */
    final int titleFlags;
    final int buttonFlags;
    final boolean superVip;
}
