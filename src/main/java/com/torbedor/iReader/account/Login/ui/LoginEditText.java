/*
 * Wraps one single-line EditText that fills the row's width, and exposes only what the login views
 * need: input type, hint, a watcher, and reading or writing the text.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * One input line of the login screens.
 */
public class LoginEditText extends LinearLayout {

    private EditText mEdit;

    public LoginEditText(Context context) {
        this(context, null);
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mEdit = new EditText(context);
        // Single line keeps Enter from adding a newline to a phone, code or password.
        mEdit.setSingleLine(true);
        addView(mEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEditInputType(int type) {
        mEdit.setInputType(type);
    }

    public void setHintText(String hint) {
        mEdit.setHint(hint);
    }

    public void addInputWatcher(TextWatcher watcher) {
        mEdit.addTextChangedListener(watcher);
    }

    public String getInputText() {
        // Leading and trailing spaces are trimmed, e.g. " abc " returns "abc", so every check and
        // submit sees the trimmed value.
        return mEdit.getText().toString().trim();
    }

    public void setInputText(String text) {
        mEdit.setText(text);
    }
}
