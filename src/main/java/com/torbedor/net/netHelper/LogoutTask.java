/*
 * Run on the UI thread by NetHelper.logoutOnUiThread: it logs the account out only while a login
 * is active, and opens the login page for the current activity in either case.
 */
package com.torbedor.net.netHelper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginActivityHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

final class LogoutTask implements Runnable {

    @Override
    public void run() {
        if (PluginRely.isLoginSuccess()) {
            Account.getInstance().logout();
        }
        LoginActivityHelper.showLoginPage(APP.getCurrActivity());
    }
}
