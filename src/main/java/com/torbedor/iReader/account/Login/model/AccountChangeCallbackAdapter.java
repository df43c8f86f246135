/*
 * Both hooks return true, so an account switch during sign-in is never refused. The held model is
 * stored but neither hook reads it.
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.IAccountChangeCallback;

/**
 * LoginModel's sign-in requests always let the signed-in user change.
 */
class AccountChangeCallbackAdapter implements IAccountChangeCallback {

    final LoginModel model;

    AccountChangeCallbackAdapter(LoginModel model) {
        this.model = model;
    }

    @Override
    public boolean onBeforeAccountChange(String fromAccount, String toAccount) {
        return true;
    }

    @Override
    public boolean onAfterAccountChange(String fromAccount, String toAccount) {
        return true;
    }
}
