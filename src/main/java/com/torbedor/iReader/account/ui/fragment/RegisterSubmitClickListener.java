/*
 * On a submit click, gathers phone and code from pcodeView and the password text from pwdEdit,
 * read at click time, and calls registerWithPhone.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.view.View;

class RegisterSubmitClickListener implements View.OnClickListener {
    final LoginRegisterFragment fragment;
    RegisterSubmitClickListener(LoginRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mPresenter.registerWithPhone(fragment.pcodeView.getPhone(), fragment.pcodeView.getPcode(), fragment.pwdEdit.getInputText());
    }
}
