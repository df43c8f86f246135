/*
 * Forwards every auth result, with all four arguments unchanged, to its ThirdAuthHelper, so the
 * helper receives results without implementing ThirdAuthCallback itself.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.thirdAuthor.ThirdAuthCallback;
import com.torbedor.iReader.thirdAuthor.ThirdAuthResult;

class ThirdAuthCallbackAdapter implements ThirdAuthCallback {

    final ThirdAuthHelper parent;

    ThirdAuthCallbackAdapter(ThirdAuthHelper parent) {
        this.parent = parent;
    }

    @Override
    public void onAuthResult(String authorType, int code, ThirdAuthResult rs, String reason) {
        parent.onAuthResult(authorType, code, rs, reason);
    }
}
