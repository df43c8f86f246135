/*
 * BundleResultCallback that clears the shared Account when a failed result carries
 * ERROR_TOKEN_INVALID under JSON_CODE. Successful results and onFinish do nothing.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

class AccountErrorHandler implements BundleResultCallback {
	final Account account;

	AccountErrorHandler(Account account) {
		this.account = account;
	}

	@Override
	public void onResult(boolean ret, Bundle params) {
		try {
			// A missing code reads as -1 and so never matches.
			if ((!ret) && AccountKeys.ERROR_TOKEN_INVALID == params.getInt(AccountKeys.JSON_CODE, -1)) {
				Account.getInstance().clearAccount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish() {
	}
}
