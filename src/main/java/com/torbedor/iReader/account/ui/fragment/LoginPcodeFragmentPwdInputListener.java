/*
 * On the code page, a phone value and a type arriving through PwdInputCallback make the presenter
 * request a code for that phone.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.PwdInputCallback;

class LoginPcodeFragmentPwdInputListener implements PwdInputCallback {
   final LoginPcodeFragment fragment;

    LoginPcodeFragmentPwdInputListener(LoginPcodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPwdInput(String phone, int type) {
        fragment.mPresenter.requestPcode(phone, type);
    }
}
