/*
 * Reports the start of an account operation, then success, error code and message.
 */
package com.torbedor.iReader.account;

public interface AccountResultCallback {

	void onResult(boolean ret, int error, String errorMsg);

	void onStart();

}
