/*
 * Relays HTTPS events for an AccountLoginRequester to its BindResultCallback, dropping any event
 * that the owner's isRequestCurrent check rejects. Event 5 casts the reply to a String and parses
 * it through the owner before reporting it. Event 0 reports failure with code -1 and the owner's
 * current errorMsg.
 */
package com.torbedor.iReader.account;

import com.torbedor.net.OnHttpsEventListener;

class AccountLoginCallback implements OnHttpsEventListener {
    final AccountLoginRequester owner;

    AccountLoginCallback(AccountLoginRequester owner) {
        this.owner = owner;
    }

    @Override
    public void onHttpEvent(int what, Object obj) {
        switch (what) {
            case 5: {
                if (!owner.isRequestCurrent()) {
                    break;
                }
                String response = (String) obj;
                // onResult reads owner.errorCode and errorMsg after this parse, so it sees
                // whatever parseLoginResult left in them.
                boolean loginOk = owner.parseLoginResult(response);
                if (owner.listener != null) {
                    owner.listener.onResult(loginOk, response, owner.errorCode, owner.errorMsg);
                }
                break;
            }
            case 0: {
                if (owner.isRequestCurrent()) {
                    if (owner.listener != null) {
                        int unknownErrorCode = -1;
                        owner.listener.onResult(false, null, unknownErrorCode, owner.errorMsg);
                    }
                    break;
                }
            }

            default:
                break;
        }
    }
}
