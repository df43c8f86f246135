package com.torbedor.iReader.account;

import android.os.Bundle;

/**
 * Progress of a user info query: it starts, then completes with the outcome and, on failure, the
 * server's jsonCode and jsonMsg.
 */
public interface IAccountQueryCallback {

    void onStart();

    void onComplete(boolean success, Bundle info);
}
