package com.torbedor.iReader.account;

import android.os.Bundle;

/**
 * Progress of a user info refresh: it starts, then finishes with the outcome and, on failure, the
 * server's jsonCode and jsonMsg.
 */
public interface AccountSafetyLoginCallback {

    void onStart();

    void onFinish(boolean success, Bundle bundle);
}
