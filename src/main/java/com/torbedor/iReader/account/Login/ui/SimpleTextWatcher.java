/*
 * Supplies empty before-change and on-change callbacks, so the login inputs' watchers implement
 * only afterTextChanged, which stays abstract.
 */
package com.torbedor.iReader.account.Login.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher that only needs afterTextChanged. */
abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public abstract void afterTextChanged(Editable s);
}
