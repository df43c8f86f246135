/*
 * Result carrying a success flag and a Bundle of parsed values, plus a completion notice.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

public interface BundleResultCallback {

	void onResult(boolean ret, Bundle params);

	void onFinish();
	
}
