/*
 * Maps one account request's outcome onto the listener: a failure event, a JSON code other than
 * 200, or unparsable JSON calls onFailure. Code 200 clears the shared Account and then calls
 * onSuccess.
 */
package com.torbedor.iReader.account;

import org.json.JSONException;
import org.json.JSONObject;

import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.AbsHttpChannel;

class AccountHttpListener implements OnHttpEventListener {
	final Account account;
	final Account.AccountCallback listener;

	AccountHttpListener(Account account, Account.AccountCallback listener) {
		this.account = account;
		this.listener = listener;
	}

	@Override
	public void onHttpEvent(AbsHttpChannel task, int event_id, Object obj) {
		switch (event_id) {
		case 0: // request failed
			if (listener != null) {
				listener.onFailure();
			}
			break;
		case 5: // response received
			String sRet = (String) obj;
			// An empty body returns without calling the listener at all, so neither onSuccess nor
			// onFailure fires.
			if (StringUtils.isEmpty(sRet))
				return;

			try {
				JSONObject jsonObj = new JSONObject(sRet);
				// optInt gives 0 when "code" is absent, which takes the failure branch.
				int code = jsonObj.optInt("code");
				if (code == 200) {
					Account.getInstance().clearAccount();
					if (listener != null) {
						listener.onSuccess();
					}
				} else {
					if (listener != null) {
						listener.onFailure();
					}
				}
			} catch (JSONException e) {
				if (listener != null) {
					listener.onFailure();
				}
				e.printStackTrace();
			}
			break;
		}
	}
}
