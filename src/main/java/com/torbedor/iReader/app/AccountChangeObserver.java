package com.torbedor.iReader.app;

import com.torbedor.iReader.account.AccountObserver;
import com.torbedor.iReader.out.Logger;
import com.torbedor.iReader.out.SharedPrefsHelper;

/**
 * APP's listener on the stored account: keeps the user id that the host side reads from the
 * shared "uid" preference in step with the signed-in user (the host's logout message empties it).
 */
final class AccountChangeObserver implements AccountObserver {

    @Override
    public void onAccountChanged(String fromUserName, String toUserName) {
        String uid = toUserName == null ? "" : toUserName;
        if (!uid.equals(SharedPrefsHelper.getInstance().getString("uid", ""))) {
            Logger.log("account changed, from=" + fromUserName + ", to=" + uid);
            SharedPrefsHelper.getInstance().putString("uid", uid);
        }
    }
}
