/*
 * Reports a code result on the registration page, result code and message, to the presenter's
 * showRegisterError.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.LoginViewPcode;

class RegisterPcodeListener implements LoginViewPcode.PcodeCallback {
    final LoginRegisterFragment fragment;
    RegisterPcodeListener(LoginRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPcodeResult(int resultCode, String msg) {
        fragment.mPresenter.showRegisterError(resultCode, msg);
    }
}
