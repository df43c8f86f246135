/*
 * Drives the login fragment through a LoginModel that runs SMS-code, password and third-party
 * login and reports back to this presenter as both its login and its bind listener. Successful
 * results go from onPhoneLoginResult to onBindResult, which posts a LoginStateRunnable on the
 * shared handler; that runnable then posts LoginFinishBroadcaster on the same handler. Model
 * errors reach onLoginError, which chooses a dialog, a delayed retry or a toast for each error
 * code. Most callbacks check isViewAttached first, so results that arrive after the fragment
 * detaches do nothing.
 */
package account.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountStatistics;
import com.torbedor.iReader.account.LoginActivityHelper;
import com.torbedor.iReader.account.PhoneLoginCallback;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.model.LoginModel.LoginResultListener;
import com.torbedor.iReader.account.Login.ui.LoginUiConstants;
import com.torbedor.iReader.account.ui.fragment.LoginFragment;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.read.iReader.plugin.R;

public class LoginPresenter extends FragmentPresenter<LoginFragment>
        implements LoginResultListener, PhoneLoginCallback
{
    private LoginModel model;

    /**
     * Bound to the looper of the thread that builds the presenter, so LoginStateRunnable and the
     * broadcaster it schedules both run on that thread.
     */
    Handler handler = new Handler(Looper.myLooper());

    public LoginPresenter(LoginFragment view)
    {
        super(view);
        model = new LoginModel(view.getActivity());
        // Because the presenter is both bind and login listener, onBindResult, onLoginError and
        // onLoginSuccess all arrive here.
        model.setBindListener(this);
        model.setLoginListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Bundle bundle = getView().getArguments();

        prepareView();

        model.setAuthStateListener(getView().getAuthStateListener());

        // Stores the moment the login view was created, in milliseconds since the epoch.
        SPHelper.getInstance().setLong("login_remind_time", System.currentTimeMillis());
    }

    private void prepareView()
    {
        getView().initView();
    }

    public void loginWithCode(String phoneNumber, int type)
    {
        // The last argument is -1 here, while LoginRegisterPresenter passes 1 for the same call.
        model.requestSmsCode(phoneNumber, type, -1);
    }

    /**
     * errorCode -2 shows nothing, -1 shows the generic network error, and any other code toasts
     * errorMsg unchanged.
     */
    public void showLoginError(int errorCode, String errorMsg)
    {
        if (!isViewAttached())
        { return; }

        if (-2 == errorCode)
        { return; }

        if (-1 == errorCode)
        {
            APP.showToast(R.string.network_general_error);
            return;
        }

        APP.showToast(errorMsg);
    }


    /**
     * 第三方登录
     */
    public void onThirdPartyLogin(LoginUiConstants.LoginChannel channel)
    {
        // Only the weixin channel is handled; any other channel does nothing.
        switch (channel)
        {
            case weixin:
                AccountStatistics.onWeixinLoginClick();
                model.thirdPartyLogin("weixin");
                break;
        }
    }

    public void openPcodeFragment(String phoneNumber)
    {
        if (getView() != null)
        {
            String pcodeFragment = DyncEnterManager.makePageUrl("LoginPcodeFragment");
            Bundle bundle = new Bundle();
            bundle.putInt("pcodeFragmentType", 1);

            // The number is forwarded only if LoginModel accepts it as a phone number; otherwise
            // the bundle carries just fragment type 1.
            if (LoginModel.isPhoneNumber(phoneNumber))
            {
                bundle.putString("phoneNum", phoneNumber);
            }

            DyncEnterManager.startActivityOrFragment(getView().getActivity(), pcodeFragment, bundle);
        }
    }

    public void submitLogin(boolean auto, String userName, String password)
    {
        model.passwordLogin(auto, userName, password);
    }

    /**
     * Reports a failed login result through LoginActivityHelper and always returns false.
     */
    public boolean resetAccountState()
    {
        LoginActivityHelper.handleLoginResult(false);
        return false;
    }

    @Override
    public void showLoading()
    {
        if (isViewAttached())
        {
            getView().showProgressDialog(APP.getString(R.string.progressing));
        }
    }

    @Override
    public void onLoginSuccess(boolean isRegister)
    {
    }

    @Override
    public void onPhoneLoginResult(boolean isSuccess, int errorCode, String errorMsg)
    {
        if (isViewAttached())
        {
            getView().hideProgressDialog();
        }

        if (isSuccess)
        {

            // After a successful login, an account with no bound phone opens the code page in mode
            // 2 once per user name; the SPHelperTemp flag is written before navigating so the
            // prompt does not come back, and every other success goes straight to onBindResult.
            if (isViewAttached() && StringUtil.isEmpty(Account.getInstance().getBindPhone())
                && !SPHelperTemp.getInstance()
                .getBoolean("loginThirdUnbindGuidPre" + Account.getInstance().getUserName(), false))
            {
                //标记已经出现过提示弹框
                SPHelperTemp.getInstance().setBoolean("loginThirdUnbindGuidPre" + Account.getInstance().getUserName(), true);

                String pcodeFragment = DyncEnterManager.makePageUrl("LoginPcodeFragment");
                Bundle bundle = new Bundle();
                bundle.putInt("pcodeFragmentType", 2);
                DyncEnterManager.startActivityOrFragment(getView().getActivity(), pcodeFragment, bundle);

            }
            else
            {
                onBindResult(isSuccess);
            }
        }
        else
        {
            // A failure shows only the authorization-failure toast; errorCode and errorMsg are not
            // used here.
            APP.showToast(R.string.authorize_failure);
        }
    }

    @Override
    public void onPhoneLoginCancel()
    {
    }

    public void goBack()
    {
        // Needs an attached view with an activity, since this method has no isViewAttached check.
        getView().getActivity().onBackPressed();
    }

    @Override
    public void onBindResult(boolean isSuccess)
    {
        if (!isViewAttached())
        { return; }

        // Posting defers LoginStateRunnable to the handler's looper instead of running it inside
        // the model callback.
        handler.post(new LoginStateRunnable(this, isSuccess));
    }

    @Override
    public void onLoginError(int errorCode, String errorMsg, String source)
    {
        if (!isViewAttached())
        { return; }

        switch (errorCode)
        {
            case 70004:

                // The limit dialog needs an ActivityBase's AlertDialogController; any other
                // activity shows nothing for 70004.
                if (getView().getActivity() != null && getView().getActivity() instanceof ActivityBase)
                {
                    AlertDialogController dialogController = ((ActivityBase) getView().getActivity()).getAlertDialogController();

                    String title = APP.getString(R.string.account_dialog_title_login_limit);
                    String cancel = APP.getString(R.string.cancel);
                    String left = APP.getString(R.string.account_login_with_pcode);

                    dialogController.setListenerResult(new LoginLimitDialogListener(this));
                    // errorMsg is passed ahead of the title; event 11 from this dialog leads to
                    // retryLogin through LoginLimitDialogListener.
                    dialogController.showDialog(getView().getActivity(), errorMsg, title, cancel, left, true, false);
                }

                break;
            case 50008:
                LoginModel.showRegisterDialog(getView().getActivity(), errorMsg, getView().getUserName());
                break;
            case 90001:
                // retry after a short delay
                getView().getHandler().postDelayed(new RetryLoginRunnable(this), 800);
                if (!TextUtils.isEmpty(errorMsg))
                {
                    APP.showToast(errorMsg);
                }
                break;
            default:
                // Codes with no special case show errorMsg only when it is non-empty.
                if (!TextUtils.isEmpty(errorMsg))
                {
                    APP.showToast(errorMsg);
                }
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        // Hides any progress dialog left by showLoading before the base teardown.
        getView().hideProgressDialog();
        super.onDestroy();
    }
}
