/*
 * Shows a toast with the msg field of a failed auth reply, falling back to the account_auth_fail
 * string when the JSON has no msg. AuthResponseHandler posts it to run later.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

class AuthFailToast implements Runnable {
    final AuthResponseHandler owner;
    final JSONObject response;

    AuthFailToast(AuthResponseHandler owner, JSONObject response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        APP.showToast(response.optString("msg", APP.getAppContext().getString(R.string.account_auth_fail)));
    }
}
