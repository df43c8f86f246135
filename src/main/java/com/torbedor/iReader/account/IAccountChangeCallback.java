package com.torbedor.iReader.account;

/**
 * Told when the signed-in user name changes. A request that got a login reply asks
 * onBeforeAccountChange first and saves nothing when it answers false.
 */
public interface IAccountChangeCallback {

    boolean onBeforeAccountChange(String fromUserName, String toUserName);

    boolean onAfterAccountChange(String fromUserName, String toUserName);
}
