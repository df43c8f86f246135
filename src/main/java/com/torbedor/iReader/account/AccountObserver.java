package com.torbedor.iReader.account;

/**
 * The one listener Account holds (set by APP): told after the stored account changed, whether the
 * user name changed or only the user's details (then both names are the same).
 */
public interface AccountObserver {

    void onAccountChanged(String fromUserName, String toUserName);
}
