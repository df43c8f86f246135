package com.torbedor.iReader.account.Login.model;

import android.app.Activity;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The "register now" dialog: the confirm button (11) opens the phone register page for the phone.
 */
class RegisterDialogListener implements IDefaultFooterListener {

    final Activity activity;
    final String phone;

    RegisterDialogListener(Activity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onEvent(int which, Object data) {
        if (which == 11) {
            LoginModel.openPhoneRegister(activity, phone);
        }
    }
}
