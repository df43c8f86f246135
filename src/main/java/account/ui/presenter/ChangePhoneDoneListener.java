/*
 * Handles the response to the final change-phone request. After closing the progress dialog, a
 * successful parse shows a success toast and finishes the hosting activity. A failure shows the
 * parsed jsonMsg or the default bind error, and a network event gets the general network toast.
 */
package account.ui.presenter;

import android.os.Bundle;

import com.torbedor.iReader.account.ThirdPartyLoginPresenter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.read.iReader.plugin.R;

class ChangePhoneDoneListener implements OnHttpsEventListener {
    final LoginPcodePresenter presenter;

    ChangePhoneDoneListener(LoginPcodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onHttpEvent(int event, Object msg) {
        switch (event) {
            case 5:
                APP.hideProgressDialog();
                // Filled by parseResult, so that the failure branch can read the server's jsonMsg.
                Bundle bd = new Bundle();
                if (ThirdPartyLoginPresenter.parseResult((String) msg, bd)) {
                    APP.showToast(R.string.tip_change_phone_success);
                    presenter.getView().getActivity().finish();
                } else {
                    String tip = bd.getString("jsonMsg");
                    APP.showToast(StringUtil.isEmpty(tip) ? APP.getString(R.string.account_error_bind_phone) : tip);
                }
                break;

            case 0:
                APP.hideProgressDialog();
                APP.showToast(R.string.network_general_error);
                break;
        }
    }
}
