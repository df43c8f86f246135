/*
 * Clears the shared read-order map on every account change. Only on a real switch to a signed-in
 * account does it also reset bookmark sync, hide the notebook flag, cancel automatic orders and
 * notify the order logger. Both callbacks return true on every path.
 */
package com.torbedor.iReader.app;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.OrderPresenter;

import note.sync.BookMarkSyncManager;
import bookshelf.OrderLogger;

final class AccountChangeListener implements IAccountChangeCallback {
    @Override
    public boolean onBeforeAccountChange(String preAccount, String currAccount) {
        return true;
    }

    @Override
    public boolean onAfterAccountChange(String preAccount, String currAccount) {

        // The map is cleared before any early return, so a logout or an unchanged account still
        // drops cached read orders.
        if (OrderPresenter.readOrderMap != null) {
            OrderPresenter.readOrderMap.clear();
        }

        //帐号未变化，不需要处理
        if (!TextUtils.isEmpty(preAccount) && preAccount.equals(currAccount)) {
            return true;
        }

        //帐号登出，不需要处理
        if (TextUtils.isEmpty(currAccount)) {
            return true;
        }

        //帐号变化，未登录
        if (!Account.getInstance().hasCredentials()) {
            return true;
        }

        BookMarkSyncManager.getInstance().onAccountChanged();

        SPHelperTemp.getInstance().setBoolean("is_show_notebook", false);

        PluginRely.cancelAllAutoOrder();

        OrderLogger.onAccountChanged();

        return true;
    }
}
