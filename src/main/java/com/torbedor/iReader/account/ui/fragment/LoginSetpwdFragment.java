/*
 * Set-password page that shows a LoginViewSetPwd and hands the entered password to SetPwdPresenter
 * through SetPwdListener. onAttach creates the presenter, and onCreateView inflates the layout,
 * keeps the title view and attaches the callback. The toolbar back click asks the presenter to go
 * back. setTitleByType styles the title for one of two modes and uses titleView, so it needs
 * onCreateView to have run.
 */
package com.torbedor.iReader.account.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.account.Login.ui.LoginViewSetPwd;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.R;

import account.ui.presenter.SetPwdPresenter;

/**
 * 功能描述 设置密码
 */
public class LoginSetpwdFragment extends BaseFragment<SetPwdPresenter> {

    private TextView titleView;

    /**
     * Mode values for setTitleByType. Any other value leaves the title and toolbar unchanged.
     */
    public static final int TYPE_FORGET_PWD = 1;
    public static final int TYPE_SET_PWD = 2;

    private LoginViewSetPwd.SetPwdCallback pwdSetListener = new SetPwdListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setPresenter(new SetPwdPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.account_main_setpwd, null);
        titleView = (TextView) rootView.findViewById(R.id.setpwd_title);
        LoginViewSetPwd setPwdView = (LoginViewSetPwd) rootView.findViewById(R.id.setpwd_view);
        setPwdView.setCallback(pwdSetListener);
        return rootView;
    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.goBack();
    }

    public void setTitleByType(int mode) {
        // FORGET uses a 20sp fake-bold title with the forget text. SET also sets the toolbar title
        // and uses a 16sp title, without touching the bold flag.
        switch (mode) {
            case TYPE_FORGET_PWD:
                titleView.setTextSize(20f);
                TextPaint tp = titleView.getPaint();
                tp.setFakeBoldText(true);
                titleView.setText(APP.getString(R.string.account_title_setpwd_forget));
                break;
            case TYPE_SET_PWD:
                mToolbar.setTitle(APP.getString(R.string.account_safety_pwd));
                titleView.setTextSize(16f);
                titleView.setText(APP.getString(R.string.account_title_setpwd_set));
                break;
            default:
                break;
        }
    }
}
