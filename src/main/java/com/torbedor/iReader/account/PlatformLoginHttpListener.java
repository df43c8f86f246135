/*
 * Handles the HTTPS result of a PlatformLoginManager request and reports it through the manager's
 * resultCallback. Stale responses, judged by isRequestCurrent, get only onFailure. A current
 * failure reports onResult(false, -1, the generic network message). In bind mode the body is
 * parsed as user info; otherwise it is parsed as a login result.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.read.iReader.plugin.R;

class PlatformLoginHttpListener implements OnHttpsEventListener {
    final PlatformLoginManager manager;

    PlatformLoginHttpListener(PlatformLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onHttpEvent(int eventId, Object data) {
        boolean ret = false;
        switch (eventId) {
            case 0: // request failed
                LOG.I("LOG", "---HTTP.EVENT_ON_ERROR---");
                if (!manager.isRequestCurrent()) {
                    if (manager.resultCallback != null) {
                        manager.resultCallback.onFailure();
                    }
                    return;
                }
                if (manager.resultCallback != null) {
                    manager.resultCallback.onResult(false, -1, APP.getString(R.string.network_general_error));
                }
                break;
            case 5: { // response received
                if (!manager.isRequestCurrent()) {
                    if (manager.resultCallback != null) {
                        manager.resultCallback.onFailure();
                    }
                    return;
                }
                if (manager.bindMode) {
                    Bundle params = new Bundle();
                    ret = UserInfoFetcher.parseUserInfo((String) data, params);
                    if (!ret) {
                        // Only a failed parse overwrites errorCode and errorMsg; on success, the
                        // values the manager already held are passed to onResult.
                        manager.errorCode = params.getInt(AccountKeys.JSON_CODE);
                        manager.errorMsg = params.getString(AccountKeys.JSON_MSG);
                    }
                } else {
                    // Must come before parseLoginResult, which writes loginType to SPHelperTemp
                    // once the save succeeds.
                    manager.setLoginType(AccountLoginBase.TYPE_3);
                    ret = manager.parseLoginResult((String) data);
                }
                LOG.I("LOG", "Ret:" + ret + " mErrorno:" + manager.errorCode);
                if (manager.resultCallback != null) {
                    manager.resultCallback.onResult(ret, manager.errorCode, manager.errorMsg);
                }

                break;
            }
        }
    }
}
