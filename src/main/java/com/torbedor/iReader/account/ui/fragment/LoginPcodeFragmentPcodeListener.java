/*
 * Sends a code result from the code page's LoginViewPcode, result code and message unchanged, to
 * the presenter's onRequestError.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.LoginViewPcode;

class LoginPcodeFragmentPcodeListener implements LoginViewPcode.PcodeCallback {
    final LoginPcodeFragment fragment;

    LoginPcodeFragmentPcodeListener(LoginPcodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPcodeResult(int resultCode, String msg) {
        fragment.mPresenter.onRequestError(resultCode, msg);
    }
}
