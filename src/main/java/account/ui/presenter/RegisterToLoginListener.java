/*
 * Handles the register-to-login dialog that LoginRegisterPresenter shows for codes 90000 and
 * 90001; on event 11 it sends the entered phone number to the login page. It reuses a
 * LoginFragment when getFragmentByLastIndex(1) returns one, or else starts LoginActivity and
 * closes the register page after a delay.
 */
package account.ui.presenter;

import android.content.Intent;

import com.torbedor.iReader.account.ui.activity.LoginActivity;
import com.torbedor.iReader.account.ui.fragment.LoginFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.read.iReader.plugin.R;

class RegisterToLoginListener implements IDefaultFooterListener {
    final LoginRegisterPresenter presenter;
    /**
     * Holds the register error code, not a login channel: 90000 maps to result type 1001, and any
     * other value, such as 90001, maps to 1000.
     */
    final  int loginType;

    RegisterToLoginListener(LoginRegisterPresenter presenter, int loginType) {
        this.presenter = presenter;
        this.loginType = loginType;
    }

    @Override
    public void onEvent(int which, Object data)
    {
        if (!presenter.isViewAttached())
        {return;}

        if (11 == which)
        {
            BaseFragment lastCoverFragment = presenter.getView().getCoverFragmentManager().getFragmentByLastIndex(1);

            // When that cover fragment is a LoginFragment, the number goes back as a fragment
            // result and the fragments above it are cleared.
            if (lastCoverFragment != null && lastCoverFragment instanceof LoginFragment)
            {
                Intent intent = new Intent();
                intent.putExtra("phoneNum", presenter.getView().getPhoneNum());
                int type = 90000 == loginType ? 1001 : 1000;
                presenter.getView().setResult(type, intent);
                presenter.getView().getCoverFragmentManager().clearTop();
            }
            else
            {

                Intent intent = new Intent(presenter.getView().getActivity(), LoginActivity.class);
                intent.putExtra("phoneNum", presenter.getView().getPhoneNum());
                intent.putExtra("loginType", 90000 == loginType ? 1001 : 1000);
                presenter.getView().getActivity().startActivity(intent);

                Util.overridePendingTransition(presenter.getView().getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);

                // The register page finishes 500 ms later, without an exit animation, once
                // LoginActivity has been started with its slide-in transition.
                presenter.getView().getHandler().postDelayed(new FinishWithoutAnimationRunnable(this), 500);
            }
        }
    }
}
