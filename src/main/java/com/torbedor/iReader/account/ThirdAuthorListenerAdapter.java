package com.torbedor.iReader.account;

import com.torbedor.iReader.thirdAuthor.ThirdAuthorListener;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorResult;

/**
 * Forwards every authorization result to the helper unchanged, keeping that handler
 * package-private.
 */
class ThirdAuthorListenerAdapter implements ThirdAuthorListener {
    final ThirdAuthorLoginHelper helper;

    ThirdAuthorListenerAdapter(ThirdAuthorLoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAuthResult(String authorType, int status, ThirdAuthorResult result, String errMsg) {
        helper.onAuthResult(authorType, status, result, errMsg);
    }
}
