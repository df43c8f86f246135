/*
 * On submit, reads the phone currently held by the fragment's pcodeView and asks the presenter to
 * open the code page for that phone.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.LoginSubmitCallback;

class LoginFragmentSubmitListener implements LoginSubmitCallback {
    final LoginFragment fragment;
    LoginFragmentSubmitListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubmit() {
        fragment.mPresenter.openPcodeFragment(fragment.pcodeView.getPhone());
    }
}
