/*
 * Account-change callback that always refuses the switch. When both names are present and differ,
 * it toasts that the owner's platform is already bound to another account, using the display name
 * from ThirdPartyBindChecker.
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;

class AccountChangeGuard implements IAccountChangeCallback {

    final ThirdPartyBindChecker owner;

    AccountChangeGuard(ThirdPartyBindChecker owner){
        this.owner = owner;
    }

    @Override
    public boolean onBeforeAccountChange(String fromAccount, String toAccount) {
        if (!StringUtil.isEmpty(fromAccount)
                && !StringUtil.isEmpty(toAccount)
                && !fromAccount.equals(toAccount)) {

            String p = owner.getPlatformName();
            if (!StringUtil.isEmpty(p)) {
                PluginRely.showToast("该" + p + "已绑定其他账号");
            }
        }

        // BaseAccountRequest.parseResponse treats a false result as a veto and stops before saving
        // anything.
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String fromAccount, String toAccount) { return false; }
}
