/*
 * Reports the outcome of PasswordSetRequester's POST to its AccountResultCallback. A
 * forgot-password reply sets login type 2 and is parsed as a login. A set-password reply only
 * copies code and msg into the owner, and code 0 counts as success. Event 0 reports failure with
 * code -1 and whatever errorMsg the owner holds.
 */
package com.torbedor.iReader.account;

import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordSetCallback implements OnHttpsEventListener {
    final PasswordSetRequester owner;

    PasswordSetCallback(PasswordSetRequester owner) {
        this.owner = owner;
    }

    @Override
    public void onHttpEvent(int what, Object obj) {
        // ok stays false when the set-password JSON fails to parse, so the listener then gets a
        // failure with the owner's earlier errorCode and errorMsg.
        boolean ok = false;
        switch (what) {
            case 5: {
                if (owner.isForget) {
                    owner.setLoginType(2);
                    String response = (String) obj;
                    ok = owner.parseLoginResult(response);
                } else {
                    try {
                        JSONObject setPwdJson = new JSONObject((String) obj);
                        owner.errorCode = setPwdJson.optInt("code");
                        owner.errorMsg = setPwdJson.optString("msg");
                        ok = (owner.errorCode == 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (owner.listener != null) {
                    owner.listener.onResult(ok, owner.errorCode, owner.errorMsg);
                }

                break;
            }

            case 0: {
                if (owner.listener != null) {
                    int unknownCode = -1;
                    owner.listener.onResult(false, unknownCode, owner.errorMsg);
                }
                break;
            }

            default:
                break;
        }
    }

}
