/*
 * Handles the bind-phone POST response for LoginPcodePresenter. It closes the progress dialog and
 * parses the body. On success it picks the next step from the presenter's pcodeType; on failure it
 * shows the server message or a default bind error.
 */
package account.ui.presenter;

import android.os.Bundle;

import com.torbedor.iReader.account.ThirdPartyLoginPresenter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.read.iReader.plugin.R;

class BindPhoneResultListener implements OnHttpsEventListener {
    final LoginPcodePresenter presenter;
    final String phone;
    final String pcode;

    /**
     * Stores the second argument as phone and the third as pcode; bindPhoneRequest passes the
     * submitted phone and code in that order.
     */
    BindPhoneResultListener(LoginPcodePresenter presenter, String pCode, String uuid) {
        this.presenter = presenter;
        this.phone = pCode;
        this.pcode = uuid;
    }

    @Override
    public void onHttpEvent(int event, Object msg) {
        switch (event) {
            case 5:
                APP.hideProgressDialog();
                Bundle bd = new Bundle();
                if (ThirdPartyLoginPresenter.parseResult((String) msg, bd)) {
                    // Type 6 goes on to the set-password page, 3 closes the activity and 2
                    // schedules the delayed login finish. Any other type only hides the dialog.
                    if (6 == presenter.pcodeType) {
                        presenter.openSetPwd(false, phone, pcode);
                    } else if (3 == presenter.pcodeType) {
                        APP.showToast(R.string.tip_bind_phone_success);
                        presenter.getView().getActivity().finish();
                    } else if (2 == presenter.pcodeType) {
                        APP.showToast(R.string.tip_bind_phone_success);
                        presenter.finishLoginWithDelay();
                    }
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
