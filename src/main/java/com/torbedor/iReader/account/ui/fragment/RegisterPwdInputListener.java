/*
 * On the registration page, a phone value and a type from PwdInputCallback are passed to the
 * presenter's registerByCode.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.account.Login.ui.PwdInputCallback;

class RegisterPwdInputListener implements PwdInputCallback {

    final LoginRegisterFragment fragment;

    RegisterPwdInputListener(LoginRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPwdInput(String phone, int type) {
        fragment.mPresenter.registerByCode(phone, type);
    }
}
