package com.torbedor.iReader.account;

import com.torbedor.net.OnHttpsEventListener;

/**
 * Reply of the visitor register request: a reply to a request no longer the latest is dropped;
 * otherwise the register result is parsed and stored.
 */
class AccountResultListener implements OnHttpsEventListener {
    final RegisterRequest request;

    AccountResultListener(RegisterRequest request) {
        this.request = request;
    }

    @Override
    public void onHttpEvent(int eventType, Object data) {
        switch (eventType) {
            case 0: // request failed
                break;
            case 5: // response received
                if (!request.isTimeSynced() || data == null) {
                    return;
                }
                request.parseRegisterResult(String.valueOf(data));
                break;
        }
    }
}
