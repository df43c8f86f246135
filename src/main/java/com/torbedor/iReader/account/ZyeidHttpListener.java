package com.torbedor.iReader.account;

import com.torbedor.net.HttpResultListener;

class ZyeidHttpListener implements HttpResultListener {
    final ZyeidFetcher fetcher;

    ZyeidHttpListener(ZyeidFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onHttpResult(int eventId, Object data) {
        // Only responses are parsed; failures are ignored and the throttle still applies.
        switch (eventId) {
            case 5: { // response received
                fetcher.parseZyeidResponse((String) data);
                break;
            }
        }
    }
}
