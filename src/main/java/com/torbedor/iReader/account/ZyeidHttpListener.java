/*
 * Passes received response bodies to ZyeidFetcher.parseZyeidResponse and ignores its result; any
 * other event, including failure, is dropped.
 */
package com.torbedor.iReader.account;

import com.torbedor.net.OnHttpsEventListener;

class ZyeidHttpListener implements OnHttpsEventListener {
    final ZyeidFetcher fetcher;

    ZyeidHttpListener(ZyeidFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onHttpEvent(int eventId, Object data) {
        switch (eventId) {
            case 5: { // response received
                fetcher.parseZyeidResponse((String) data);
                break;
            }
        }
    }
}
