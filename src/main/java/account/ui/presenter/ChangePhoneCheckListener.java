/*
 * Handles the response to the change-phone check, the first step of changing a number. A zero code
 * in the JSON body opens the code page again as type 5 with the old number, and there
 * LoginPcodePresenter sends the new number to the change-phone-done request. Any other code shows
 * the server message or a common error.
 */
package account.ui.presenter;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

class ChangePhoneCheckListener implements OnHttpsEventListener {
    final LoginPcodePresenter presenter;
    /**
     * The number being replaced. It is passed on as oldPhoneNum so that type 5 can refuse a code
     * request for the same number.
     */
    final String oldPhone;

    ChangePhoneCheckListener(LoginPcodePresenter presenter, String oldPhone) {
        this.presenter = presenter;
        this.oldPhone = oldPhone;
    }

    @Override
    public void onHttpEvent(int event, Object msg) {
        switch (event) {
            case 5:
                APP.hideProgressDialog();
                try {
                    JSONObject j = new JSONObject((String) msg);
                    // getInt throws when code is missing. The catch then logs and shows the common
                    // error toast, as the dialog is already hidden.
                    if (j.getInt("code") == 0) {
                        String className = DyncEnterManager.makePageUrl("LoginPcodeFragment");
                        Bundle args = new Bundle();
                        args.putInt("pcodeFragmentType", 5);
                        args.putString("oldPhoneNum", oldPhone);
                        DyncEnterManager.startActivityOrFragment(presenter.getView().getActivity(), className, args);
                    } else {
                        // optString returns an empty string when msg is missing, and the fallback
                        // text is shown then.
                        String str = j.optString("msg");
                        APP.showToast(StringUtil.isEmpty(str) ? APP.getString(R.string.error_common_progress) : str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    APP.showToast(R.string.error_common_progress);
                }
                break;

            case 0:
                APP.hideProgressDialog();
                APP.showToast(R.string.network_general_error);
                break;
        }
    }
}
