/*
 * Forwards password input from the login page, with its type value, to the presenter's
 * loginWithCode, reading mPresenter from the fragment at call time.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.PwdInputCallback;

class LoginFragmentPwdInputListener implements PwdInputCallback {
   final LoginFragment fragment;
    LoginFragmentPwdInputListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPwdInput(String pwd, int type) {
        fragment.mPresenter.loginWithCode(pwd, type);
    }
}
