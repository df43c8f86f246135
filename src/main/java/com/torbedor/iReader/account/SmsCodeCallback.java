/*
 * Turns CacheNetHelper events for an SMS code request into one onSmsCodeResult call on the
 * request's listener, reading the result fields directly from the request.
 */
package com.torbedor.iReader.account;

import com.torbedor.net.OnHttpsEventListener;

class SmsCodeCallback implements OnHttpsEventListener {

    final SmsCodeRequest request;
    final int smsType;

    SmsCodeCallback(SmsCodeRequest request, int smsType) {
        this.request = request;
        this.smsType = smsType;
    }

    @Override
    public void onHttpEvent(int what, Object data) {
        switch (what) {
            // Event 0 is reported as failure with code -1 and whatever msg, interval and pCode the
            // request already holds, which are null or 0 on a fresh request.
            case 0:
                if (request.listener != null) { // 自行组织一个错误结果
                    request.listener.onSmsCodeResult(false, -1, request.msg, smsType, request.interval, request.pCode);
                }
                break;
            case 5:
                // Event 5 parses the reply first so the fields read next are current; this branch
                // passes remains where the error branch passes interval. Other event codes are
                // ignored.
                boolean result = request.parseResult((String) data);
                if (request.listener != null) {
                    request.listener.onSmsCodeResult(result, request.code, request.msg, smsType, request.remains, request.pCode);
                }
                break;
        }
    }
}
