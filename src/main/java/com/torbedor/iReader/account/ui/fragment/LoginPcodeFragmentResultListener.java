/*
 * Turns a login result on the code page into a presenter submitPcode call carrying the phone and
 * code passed in as the second and third values.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.LoginResultCallback;

class LoginPcodeFragmentResultListener  implements LoginResultCallback {

   final LoginPcodeFragment fragment ;

    LoginPcodeFragmentResultListener(LoginPcodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoginResult(boolean isSuccess, String phone, String pcode) {
        fragment.mPresenter.submitPcode(phone, pcode);
    }

}
