/*
 * Adapts ThirdAuthCallback to ThirdAuthorLoginHelper by passing each authorization result
 * unchanged to the helper's package-private onAuthResult.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.thirdAuthor.ThirdAuthCallback;
import com.torbedor.iReader.thirdAuthor.ThirdAuthResult;

class ThirdAuthorListenerAdapter implements ThirdAuthCallback {
    final ThirdAuthorLoginHelper helper;

    ThirdAuthorListenerAdapter(ThirdAuthorLoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAuthResult(String authorType, int status, ThirdAuthResult result, String errMsg) {
        helper.onAuthResult(authorType, status, result, errMsg);
    }
}
