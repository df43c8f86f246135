/*
 * Starts an Alipay SDK payment on a background thread and keeps two caller-supplied integers that
 * the worker later copies into arg1 and arg2 of the result message.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;

public class AlipayPayHelper {
    public static final String PAY_ACTION_PREFIX = "com.alipay.android.app.pay";
    public static final String PAY_SUCCESS_ACTION = "com.alipay.android.app.pay.ACTION_PAY_SUCCESS";
    public static final String ALIPAY_PACKAGE = "com.alipay.mobilepay.android";
    public static final String SUCCESS_RESULT_CODE = "9000";
    int resultArg2;
    int resultArg1;

    /**
     * The two arguments are kept on this instance and are not passed to the worker, which reads
     * them only after the payment call returns.
     */
    public void pay(final Activity activity, final String orderString, int resultArg1, int resultArg2) {
        this.resultArg1 = resultArg1;
        this.resultArg2 = resultArg2;
        Runnable payRunnable = new AlipayPayRunnable(this, activity, orderString);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
