/*
 * Runs the set-password page. The phone, code and type arrive in the fragment arguments from
 * LoginPcodePresenter.openSetPwd. Submitting a password hands them to LoginModel.smsLogin, and the
 * result comes back through SetPwdLoginCallback.
 */
package account.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class SetPwdPresenter extends FragmentPresenter<LoginSetpwdFragment> {
    /*登录逻辑处理*/
    private final LoginModel loginModel;

    private LoginModel.LoginResultListener loginCallback = new SetPwdLoginCallback(this);

    private String phone;
    private String pcode;
    private int setpwdType;


        /*绑定成功后，延迟时长*/
    int delayMillis;
    /* true 是 重置密码*/
    boolean isForgetPwd;

    public SetPwdPresenter(LoginSetpwdFragment view) {
        super(view);
        loginModel = new LoginModel(view.getActivity());
        loginModel.setLoginListener(loginCallback);
        // Read in the constructor, unlike the other arguments, so it is set before any view
        // callback runs.
        isForgetPwd = getView().getArguments().getBoolean("isForgetPwd");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();
    }

    private void loadArguments() {
        // Type 2 is the default only when there are no arguments; it sets the title and is not
        // sent as a registration.
        setpwdType = 2;
        Bundle bd = getView().getArguments();
        if (bd != null) {
            setpwdType = bd.getInt("setpwdFragmentType");
            phone = bd.getString("phoneNum");
            pcode = bd.getString("phonePcode");
        }

        getView().setTitleByType(setpwdType);
    }

    public void goBack() {
        if(isViewAttached()) {
            getView().getActivity().onBackPressed();
        }
    }

    public void submitPassword(String pwd) {
        // Example: opened from code type 7, setpwdType is 2, so smsLogin runs with isRegister
        // false.
        final boolean isRegister = 1 == setpwdType;
        loginModel.smsLogin(isRegister, phone, pwd, pcode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
