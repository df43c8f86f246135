/*
 * Passes the password entered in LoginViewSetPwd to the set-password presenter's submitPassword.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.LoginViewSetPwd;

class SetPwdListener implements LoginViewSetPwd.SetPwdCallback {
 final LoginSetpwdFragment fragment;
    SetPwdListener(LoginSetpwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPwdSet(String pwd) {
        fragment.mPresenter.submitPassword(pwd);
    }
}
