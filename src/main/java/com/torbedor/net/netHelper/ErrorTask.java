/*
 * Runnable that NetHelper.postError posts to the main-looper handler. run builds a NetException
 * from the stored code, message and flag and passes it to the callback's onError. The flag carries
 * the isFromCache value supplied by parseResponse's callers.
 */
package com.torbedor.net.netHelper;

class ErrorTask implements Runnable {
    final NetHelper netHelper;
    final NetCallback netCallback;
    final int errorCode;
    final String errorMsg;
    final boolean isCouldProcessHandler;

    ErrorTask(NetHelper netHelper, NetCallback netCallback, int errorCode, String errorMsg, boolean isCouldProcessHandler) {
        this.netHelper = netHelper;
        this.netCallback = netCallback;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.isCouldProcessHandler = isCouldProcessHandler;
    }

    @Override
    public void run() {
        netCallback.onError(new NetException(errorCode, errorMsg, isCouldProcessHandler));
    }
}
