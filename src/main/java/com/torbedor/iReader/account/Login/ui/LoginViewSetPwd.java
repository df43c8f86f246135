/*
 * Builds a password field and a submit label in the constructor, so the view works without any
 * init call. A watcher re-checks the trimmed password with LoginModel.isValidPassword on every
 * edit and toggles the button. The click checks again and hands the password to the
 * SetPwdCallback, if one is set.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

/**
 * The new password and its submit button; the button is enabled only for a valid password.
 */
public class LoginViewSetPwd extends LinearLayout {

    public interface SetPwdCallback {
        void onPwdSet(String pwd);
    }

    LoginEditText mPwdEdit;
    TextView mSubmit;
    private SetPwdCallback mCallback;

    public LoginViewSetPwd(Context context) {
        this(context, null);
    }

    public LoginViewSetPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPwdEdit = new LoginEditText(context);
        mPwdEdit.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEdit.setHintText(APP.getString(R.string.login_tip_phone_pwd));
        addView(mPwdEdit);
        mSubmit = new TextView(context);
        mSubmit.setText(R.string.account_safety_pwd);
        mSubmit.setEnabled(false);
        addView(mSubmit);
        mPwdEdit.addInputWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Re-evaluated on every edit, so deleting a character can disable the button
                // again.
                mSubmit.setEnabled(LoginModel.isValidPassword(mPwdEdit.getInputText()));
            }
        });
        mSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = mPwdEdit.getInputText();
                // Checked again on click, because the enabled state only follows edits. Without a
                // callback the tap is dropped.
                if (mCallback != null && LoginModel.isValidPassword(pwd)) {
                    mCallback.onPwdSet(pwd);
                }
            }
        });
    }

    public void setCallback(SetPwdCallback callback) {
        mCallback = callback;
    }
}
