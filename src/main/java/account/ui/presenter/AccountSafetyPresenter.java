/*
 * Drives the accounts-and-safety screen. It caches the phone, password and WeChat binding state
 * from Account, shows that state, and turns taps into navigation: the verification-code page, a
 * WeChat bind, a support dialog or a logout web page. Two things reload that state through their
 * listeners: a third-party login request repeated on each resume, and a successful WeChat bind.
 */
package account.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginModel;
import com.torbedor.iReader.account.ThirdPartyLoginPresenter;
import com.torbedor.iReader.account.ui.fragment.AccountsAndSafetyFragment;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.read.iReader.plugin.R;

public class AccountSafetyPresenter extends FragmentPresenter<AccountsAndSafetyFragment> {
    /**
     * Created lazily on the first resume and reused after that. It is package-private because
     * LoginProgressCancelListener reaches it to cancel the request.
     */
    ThirdPartyLoginPresenter loginPresenter;
    private boolean bindWeixin;
    private String phone;
    private String unionId;
    private LoginModel bindModel;

    public AccountSafetyPresenter(AccountsAndSafetyFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAccountInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        startThirdPartyLogin();
    }

    private void initAccountInfo() {
        loadAccountInfo();
    }

    final void loadAccountInfo() {
        // These values are cached so that the tap handlers below branch on the state last shown
        // rather than on a fresh read.
        bindWeixin = Account.getInstance().hasPassword();
        phone = Account.getInstance().getPhone();
        unionId = Account.getInstance().getBindWx();

        getView().showAccountInfo(bindWeixin, phone, unionId);
    }

    private void startThirdPartyLogin() {
        if (loginPresenter == null) {
            loginPresenter = new ThirdPartyLoginPresenter();
            loginPresenter.setListener(new AccountSafetyLoginListener(this));
        }
        loginPresenter.request();
    }

    public void openChangePhone() {
        // Returns early on a rapid repeat tap, so the page is not opened twice.
        if (PluginRely.inQuickClick()) {
            return;
        }
        String className = DyncEnterManager.makePageUrl("LoginPcodeFragment");
        Bundle args = new Bundle();
        // With no phone on record, the code page opens as type 6, which LoginPcodePresenter sends
        // to the bind-phone request. With a known phone it opens as type 7 with the number
        // prefilled, which leads to the set-password page.
        if (StringUtil.isEmpty(phone)) {
            args.putInt("pcodeFragmentType", 6);
        } else {
            args.putInt("pcodeFragmentType", 7);
            args.putString("phoneNum", phone);
        }
        args.putBoolean("newActivity", true);
        DyncEnterManager.startActivityOrFragment(getView().getActivity(), className, args);
    }

    public void openBindPhone() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        String className = DyncEnterManager.makePageUrl("LoginPcodeFragment");
        Bundle args = new Bundle();
        // Type 3 (no phone) goes to the bind-phone request. Type 4 passes the current number and
        // starts the change-phone check.
        if (StringUtil.isEmpty(phone)) {
            args.putInt("pcodeFragmentType", 3);
        } else {
            args.putInt("pcodeFragmentType", 4);
            args.putString("phoneNum", phone);
        }
        args.putBoolean("newActivity", true);
        DyncEnterManager.startActivityOrFragment(getView().getActivity(), className, args);
    }

    public void onUnbindWeixin() {
        if(PluginRely.inQuickClick()) {
            return;
        }

        // With no WeChat id bound, a bind starts. With one bound but no phone, a toast asks for a
        // phone to be bound first. With both, a dialog with the customer phone is shown.
        if (StringUtil.isEmpty(unionId)) {
            getBindModel().thirdPartyBind("weixin");
        } else if (StringUtil.isEmpty(phone)) {
            APP.showToast(R.string.tip_bind_phone);
        } else {
            Util.showDialogWithPhoneCustomer(
                    APP.getString(R.string.account_safety_title_unbind_wx),
                    APP.getString(R.string.account_safety_tip_unbind_wx)
            );
        }
    }

    public void openLogoutPage() {
        if (PluginRely.inQuickClick()) {
            return;
        }

        PluginRely.startWebFragment((BaseFragment) getView(), URL.URL_PAGE_ACCOUNT_LOGOUT);
    }

    private LoginModel getBindModel() {
        if (bindModel == null) {
            bindModel = new LoginModel(getView().getActivity());
            bindModel.setBindListener(new PcodeLoginListener(this));
        }
        return bindModel;
    }
}
