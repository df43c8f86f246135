/*
 * Base callback whose final onError asks shouldRetry using the stored showToast flag, then hands
 * the exception and that answer to onErrorHandled. As written, shouldRetry returns false for every
 * input, so subclasses always receive false.
 */
package com.torbedor.net.netHelper;

import com.torbedor.iReader.reject.VersionCode;

@VersionCode(20200)
public abstract class AbstractNetCallback<T> implements NetCallback<T> {
    private boolean showToast = true;

    public AbstractNetCallback(boolean showToast) {
        this.showToast = showToast;
    }

    public AbstractNetCallback() {

    }

    @Override
    public final void onError(NetException e) {
        boolean shouldRetry = shouldRetry(e.code, showToast, false);
        onErrorHandled(e, shouldRetry);
    }

    public static boolean shouldRetry(int errorCode, boolean showToast, boolean retryImmediately) {
        return false;
    }

    private static void notifyLoading(boolean show) {
    }

    public abstract void onErrorHandled(NetException e,boolean shouldRetry);
}
