/*
 * Passes a code result from the login page's LoginViewPcode, with its result code and message, on
 * to the presenter's showLoginError.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.LoginViewPcode;

class LoginFragmentPcodeListener implements LoginViewPcode.PcodeCallback {
    final LoginFragment fragment;
   LoginFragmentPcodeListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPcodeResult(int resultCode, String msg) {
        fragment.mPresenter.showLoginError(resultCode, msg);
    }

}
