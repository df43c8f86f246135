package com.torbedor.iReader.account;

/**
 * Receives a user's nick and avatar values.
 */
public interface UserInfoCallback {
    void onUserInfo(String nick, String avatar);
}
