/*
 * Shows the bind-phone alert with the given text, or the account_bindphone string when the text is
 * empty. The phone-code page opens when the dialog's footer fires event 11.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.read.iReader.plugin.R;

final class BindPhoneRunnable implements Runnable {
    final String message;

    BindPhoneRunnable(String msgParam) {
        this.message = msgParam;
    }

    @Override
    public void run() {
        String msg = message;

        int item = R.array.alert_btn_account_bindphone;

        LoginHelper.showAlertDialog("", (StringUtils.isEmpty(msg)) ? APP.getString(R.string.account_bindphone) : msg, item, new OpenPcodeFragmentRunnable(this));
    }
}
