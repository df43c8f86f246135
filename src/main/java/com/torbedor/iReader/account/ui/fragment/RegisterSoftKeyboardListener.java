/*
 * Maps soft keyboard events to layout moves on the registration page. Show passes the keyboard
 * height through, and hide passes 0, which resets the main layout.
 */
package com.torbedor.iReader.account.ui.fragment;

import com.torbedor.iReader.ui.view.widget.ViewSoftKeyboard;

class RegisterSoftKeyboardListener implements ViewSoftKeyboard.IUIListener {
    final LoginRegisterFragment fragment;
    RegisterSoftKeyboardListener(LoginRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void show(int keyboardHeight) {
        fragment.adjustLayoutForKeyboard(keyboardHeight);
    }

    @Override
    public void hide() {
        fragment.adjustLayoutForKeyboard(0);
    }
}
