/*
 * Handles a login result in two steps, in this order: it records success and uid through
 * AccountStatistics, then hands success, uid and sid to the presenter's submitLogin.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.AccountStatistics;
import com.torbedor.iReader.account.Login.ui.LoginResultCallback;

class LoginFragmentResultListener implements LoginResultCallback {
    final LoginFragment fragment;
   LoginFragmentResultListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoginResult(boolean isSuccess, String uid, String sid) {
        AccountStatistics.logLoginResult(isSuccess, uid);
        fragment.mPresenter.submitLogin(isSuccess, uid, sid);
    }
}
