/*
 * Login result callback; PlatformLoginManager uses onFailure for rejected inputs and stale
 * responses.
 */
package com.torbedor.iReader.account;

public interface LoginResultCallback {

	void onResult(boolean ret, int error, String errorMsg);

	void onStart();

	void onFailure();

}
