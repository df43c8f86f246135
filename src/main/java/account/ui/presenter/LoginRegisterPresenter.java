/*
 * Drives the registration fragment: when the view is created it fills in a phone number taken from
 * the arguments and builds its own LoginModel, wired to the fragment's code-state listener and a
 * LoginResultCallback. Registration goes through accountLogin, and code requests go through
 * requestSmsCode with last argument 1. Register errors are toasted, except codes 90000 and 90001,
 * which open a dialog that leads to the login page through RegisterToLoginListener.
 */
package account.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.Login.model.LoginModel.LoginResultListener;
import com.torbedor.iReader.account.ui.fragment.LoginRegisterFragment;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.read.iReader.plugin.R;

public class LoginRegisterPresenter extends FragmentPresenter<LoginRegisterFragment>
{

    private LoginModel model;

    /**
     * Created together with the field, before the model exists; initViews attaches it to the
     * model.
     */
    private LoginResultListener listener = new LoginResultCallback(this);

    public LoginRegisterPresenter(LoginRegisterFragment view)
    {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }


    private void initViews()
    {
        Bundle bundle = getView().getArguments();
        if (bundle != null)
        {
            String phoneNumber = bundle.getString("phoneNum");

            if (!StringUtil.isEmpty(phoneNumber))
            {
                getView().setPhone(phoneNumber);
            }
        }

        // The model is built only here, so registerWithPhone and registerByCode need onViewCreated
        // to have run first.
        model = new LoginModel(getView().getActivity());

        model.setAuthStateListener(getView().getPcodeState());
        model.setLoginListener(listener);
    }

    public void registerWithPhone(String phone, String password, String pcode)
    {
        model.accountLogin(phone, password, pcode);
    }

    /** The user agreement the register page links to. */
    public void runAgreementUrl()
    {
        LoginModel.openAgreement();
    }

    public void registerByCode(String phoneNumber, int type)
    {
        model.requestSmsCode(phoneNumber, type, 1);
    }

    public void showRegisterError(int errorCode, String errorMsg)
    {
        if(!isViewAttached())
        {
            return;
        }

        if (-2 == errorCode)
        { return; }

        if (-1 == errorCode)
        {
            APP.showToast(R.string.network_general_error);
            return;
        }

        // Example: code 90000 or 90001 skips the toast and falls through to the dialog; any other
        // code toasts errorMsg and returns.
        if (90000 != errorCode && 90001 != errorCode)
        {
            APP.showToast(errorMsg);
            return;
        }

        // Uses the app's current activity, not the fragment's, and shows nothing if that activity
        // is not an ActivityBase; the error code goes to the listener so it can pick the result
        // type.
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase)
        {
            AlertDialogController dialogController = ((ActivityBase) APP.getCurrActivity()).getAlertDialogController();

            String title = APP.getString(R.string.account_dialog_regist_to_login);
            String cancel = APP.getString(R.string.cancel);
            String left = APP.getString(R.string.account_login_now);

            dialogController.setListenerResult(new RegisterToLoginListener(this, errorCode ));
            dialogController.showDialog(APP.getCurrActivity(), title, "", cancel, left, true, false);
        }
    }
}
