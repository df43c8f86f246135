/*
 * Passes the HTTPS response body to AccountSession.parseResponse only while the session's request
 * is still current. Failures and stale responses cause no call.
 */
package com.torbedor.iReader.account;

import com.torbedor.net.OnHttpsEventListener;

class SessionHttpListener implements OnHttpsEventListener {
    final AccountSession session;

    SessionHttpListener(AccountSession session) {
        this.session = session;
    }

    @Override
    public void onHttpEvent(int eventId, Object data) {
        switch (eventId) {
            case 0: // request failed
                if (!session.isRequestCurrent()) {
                    return;
                }
                break;
            case 5: { // response received
                if (!session.isRequestCurrent()) {
                    return;
                }
                session.parseResponse((String) data);
                break;
            }
        }
    }
}
