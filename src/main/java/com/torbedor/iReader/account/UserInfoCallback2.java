/*
 * Routes replies to UserInfoFetcher's request. Event 5 hands the String reply to handleResponse,
 * which parses it and reports it. Event 0 reports failure with a Bundle whose jsonCode is -1.
 * Other events are ignored.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

import com.torbedor.net.OnHttpsEventListener;

class UserInfoCallback2 implements OnHttpsEventListener {
    final UserInfoFetcher owner;

    UserInfoCallback2(UserInfoFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void onHttpEvent(int what, Object obj) {
        switch (what) {
            case 5: {
                String response = (String) obj;
                owner.handleResponse(response);
                break;
            }
            case 0: {
                if (owner.listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jsonCode", -1);
                    owner.listener.onResult(false, bundle);
                }
                break;
            }
        }
    }

}
