/*
 * Passes the result of a phone-code request to the requester's ExtendedResultCallback, tagged with
 * the send type this callback was created with. Event 5 parses the reply into the owner's fields
 * before reporting. Event 0 reports failure with code -1 and the owner's fields as they were last
 * set.
 */
package com.torbedor.iReader.account;

import com.torbedor.net.OnHttpsEventListener;

class PhoneCodeCallback implements OnHttpsEventListener {
    final PhoneCodeRequester owner;
    final int sendType;

    PhoneCodeCallback(PhoneCodeRequester owner, int sendType) {
        this.owner = owner;
        this.sendType = sendType;
    }

    @Override
    public void onHttpEvent(int what, Object obj) {
        switch (what) {
            case 5: {
                String response = (String) obj;
                boolean ok = owner.parseResponse(response);
                if (owner.listener != null) {
                    owner.listener.onResult(ok, owner.code, owner.message, sendType, owner.remains, owner.pCode);
                }
                break;
            }
            case 0:
                if (owner.listener != null) {
                    int unknownCode = -1;
                    owner.listener.onResult(false, unknownCode, owner.message, sendType, owner.interval, owner.pCode);
                }
                break;

            default:
        }
    }
}
