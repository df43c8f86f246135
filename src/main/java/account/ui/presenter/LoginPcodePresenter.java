/*
 * Runs the verification-code page; pcodeFragmentType from the fragment arguments, stored in
 * pcodeType, chooses its behaviour. Submitting either checks the code locally and opens
 * set-password, or posts it to a bind-phone or change-phone endpoint whose listener picks the next
 * page. Requesting a code maps pcodeType to the SMS policy sent to LoginModel, and LoginModel's
 * error codes come back through onRequestError. pcodeType is package-private because those
 * listeners read it.
 */
package account.ui.presenter;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountRequest;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.ui.fragment.LoginPcodeFragment;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.net.CacheNetHelper;
import com.torbedor.read.iReader.plugin.R;

public class LoginPcodePresenter extends FragmentPresenter<LoginPcodeFragment> {
    private LoginModel loginModel;
    /**
     * Created together with the presenter, but attached to loginModel only once the view exists.
     */
    private LoginModel.LoginResultListener loginCallback = new PcodeLoginCallback(this);

    private String oldPhone;
    /**
     * Defaults to 1 when the fragment has no arguments. A Bundle without the key yields 0, which
     * matches no case below.
     */
    int pcodeType;

    public LoginPcodePresenter(LoginPcodeFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPcodeArguments();
    }

    private void loadPcodeArguments() {
        pcodeType = 1;
        // phone stays empty only when there are no arguments; with arguments, a missing phoneNum
        // gives null.
        String phone = "";
        Bundle bd = getView().getArguments();
        if (bd != null) {
            pcodeType = bd.getInt("pcodeFragmentType");
            phone = bd.getString("phoneNum");
            oldPhone = bd.getString("oldPhoneNum");
        }

        getView().initPcodeView(pcodeType, phone);
        // loginModel is built here, so requestPcode and the code checks in submitPcode must not
        // run before onViewCreated.
        loginModel = new LoginModel(getView().getActivity());
        loginModel.setAuthStateListener(getView().getAuthStateListener());
        loginModel.setLoginListener(loginCallback);
    }

    public void goBack() {
        getView().getActivity().onBackPressed();
    }

    public void submitPcode(String phone, String pcode) {
        // Example: type 4 from the safety screen runs changePhoneCheck, its success reopens this
        // page as type 5, and that page's submit runs changePhoneDone. Types 1 and 7 only check
        // the code with loginModel, then open set-password with isForgetPwd true (1) or false (7).
        switch (pcodeType) {
            case 1:
                if (!isPcodeValid(pcode)) return;
                openSetPwd(true, phone, pcode);
                break;
            case 2:
            case 3:
            case 6:
                bindPhoneRequest(phone, pcode);
                break;
            case 4:
                changePhoneCheck(phone, pcode);
                break;
            case 5:
                changePhoneDone(phone, pcode);
                break;
            case 7:
                if (!isPcodeValid(pcode)) return;
                openSetPwd(false, phone, pcode);
                break;
        }
    }

    /**
     * Posts instead of running at once. PcodeLoginDelayRunnable then waits for the finish delay
     * before login finish is broadcast.
     */
    public void finishLoginWithDelay() {
        if (!isViewAttached()) {
            return;
        }
        getView().getHandler().post(new PcodeLoginDelayRunnable(this));
    }

    public void requestPcode(String phone, int msgType) {
        // Types 4 and 7 have no case and send -1. For type 5, asking for a code for the number
        // being replaced shows a toast and sends nothing.
        int policyType = -1;
        switch (pcodeType) {
            case 1:
                policyType = 0;
                break;
            case 2:
            case 3:
                policyType = 2;
                break;
            case 5:
                policyType = 3;
                if (phone != null && phone.equals(oldPhone)) {
                    APP.showToast(R.string.account_change_phone_tip_same);
                    return;
                }
                break;
            case 6:
                policyType = 4;
                break;
        }
        loginModel.requestSmsCode(phone, msgType, policyType);
    }

    public void onRequestError(int code, String msg) {
        if (!isViewAttached()) {
            return;
        }

        // -2 is dropped silently, and -1 gets the network toast before any handling by type.
        if (-2 == code) {
            return;
        }

        if (-1 == code) {
            APP.showToast(R.string.network_general_error);
            return;
        }

        switch (pcodeType) {
            case 1:
                // On type 1, code 50008 offers registration instead of a toast.
                if (50008 == code) {
                    LoginModel.showRegisterDialog(getView().getActivity(), msg, getView().getRegisterListener());
                    return;
                }
                break;

            case 2:
            case 3:
            case 5:
            case 6:
                // On the bind and change types, 50003 opens a customer-phone dialog, using a
                // default message when the server sent none. Only type 2 gets the three-button
                // variant that also tells the fragment.
                if (50003 == code) {
                    if (StringUtil.isEmpty(msg)) {
                        msg = APP.getString(R.string.account_dialog_phone_bind);
                    }
                    if (2 == pcodeType) {
                        showPhoneCustomerDialog(msg);
                    } else {
                        Util.showDialogWithPhoneCustomer("", msg);
                    }
                    return;
                }
                break;
        }
        // Every other case, including unhandled codes, falls back to a toast of the raw message.
        APP.showToast(msg);
    }

    /**
     * Sends type 1 when isForgetPwd is true, else 2; SetPwdPresenter treats only 1 as register,
     * and with isForgetPwd finishes the sign-in when the password is set.
     */
    final void openSetPwd(boolean isForgetPwd, String phone, String smsCode) {
        String className = DyncEnterManager.makePageUrl("LoginSetpwdFragment");
        Bundle args = new Bundle();
        args.putInt("setpwdFragmentType", isForgetPwd ? 1 : 2);
        args.putBoolean("isForgetPwd", isForgetPwd);
        args.putString("phoneNum", phone);
        args.putString("phonePcode", smsCode);
        DyncEnterManager.startActivityOrFragment(getView().getActivity(), className, args);
    }

    /* -----------------------------修改手机号和三方绑定手机号--------------------------------------*/
    private void bindPhoneRequest(String pcode, String uuid) {
        if (!isNetworkAvailable()) {
            return;
        }

        ArrayMap<String, String> params = buildRequestParams(pcode, uuid);
        // The net helper is created first, so the progress dialog's cancel hook can cancel this
        // exact request.
        CacheNetHelper tBinding = new CacheNetHelper(new BindPhoneResultListener(this, pcode, uuid));
        APP.showProgressDialog(
                APP.getString(R.string.progress_bind_phone),
                new BindPhoneCancelListener(this, tBinding)
        );
        tBinding.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_BIND_PHONE), params);
    }

    /**
     * On success, ChangePhoneCheckListener reopens the code page as type 5, carrying phone as the
     * old number.
     */
    private void changePhoneCheck(String phone, String smsCode) {
        if (!isNetworkAvailable()) {
            return;
        }

        ArrayMap<String, String> params = buildRequestParams(phone, smsCode);
        CacheNetHelper tChangePhone = new CacheNetHelper(new ChangePhoneCheckListener(this, phone));
        APP.showProgressDialog(
                APP.getString(R.string.bksh_dialog_processing),
                new ChangePhoneCancelListener(this, tChangePhone)
        );
        tChangePhone.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_CHANGE_PHONE_CHECK), params);
    }

    private void changePhoneDone(String pcode, String uuid) {
        if (!isNetworkAvailable()) {
            return;
        }

        ArrayMap<String, String> params = buildRequestParams(pcode, uuid);
        CacheNetHelper tBinding = new CacheNetHelper(new ChangePhoneDoneListener(this));
        APP.showProgressDialog(
                APP.getString(R.string.bksh_dialog_processing),
                new CancelCallback(this, tBinding)
        );
        tBinding.onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_CHANGE_PHONE_DONE), params);
    }

    /**
     * Builds the form for every bind and change request: the two inputs plus session token, user
     * name, channel, version and device identity. The map is signed with the account before it is
     * returned.
     */
    private ArrayMap<String, String> buildRequestParams(String phone, String pCode) {
        ArrayMap<String, String> params = new ArrayMap();
        params.put("phone", phone);
        params.put("pCode", pCode);
        params.put("token", Account.getInstance().getZySid());
        params.put("userName", Account.getInstance().getUserName());
        params.put("channelId", Device.CHANNEL_ID);
        params.put("versionId", Device.APP_UPDATE_VERSION);
        params.put("device", DeviceInfor.mModelNumber);
        params.put("imei", DeviceInfor.getIMEI());
        BaseAccountRequest.signWithAccount(params);
        return params;
    }

    /* -----------------------------inner tool--------------------------------------*/
    private boolean isPcodeValid(String smsCode) {
        // LoginModel.isCurrentAccount checks the code without a request; a mismatch shows the code
        // error and stops the submit.
        if (!loginModel.isCurrentAccount(smsCode)) {
            APP.showToast(R.string.account_error_pcode);
            return false;
        }
        return true;
    }

    /**
     * Checked before each POST, so an offline submit shows a toast and opens no dialog.
     */
    private boolean isNetworkAvailable() {
        if (PluginRely.isNetInvalid()) {
            APP.showToast(R.string.network_general_error);
            return false;
        }
        return true;
    }

    public boolean isNotBindPhoneFlow() {
        return 2 != pcodeType;
    }

    /**
     * The fragment is told first through onShowCustomerDialog, and PhoneNumFooterListener handles
     * the three footer buttons.
     */
    private void showPhoneCustomerDialog(String msg) {
        if (!isViewAttached()) {
            return;
        }

        getView().onShowCustomerDialog();

        AlertDialogController dialogController = ((ActivityBase) getView().getActivity()).getAlertDialogController();
        ViewGroup layout = DefaultView.getDefaultContent("", Util.getSpanJumpDial(msg, APP.getString(R.string.account_phone_customer)));

        String left = "   " + APP.getString(R.string.account_bind_change_phone);
        String middle = "   " + APP.getString(R.string.account_login_this_phone);
        String right = "   " + APP.getString(R.string.enter_app);

        dialogController.setListenerResult(new PhoneNumFooterListener(this));
        dialogController.showDialog(getView().getActivity(), layout, "", right, left, middle, true, false);
    }
}
