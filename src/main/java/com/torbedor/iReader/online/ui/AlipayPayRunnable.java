/*
 * Runs a blocking Alipay SDK payment and reports the outcome as a message. AlipayResult parses the
 * raw result string. A status equal to SUCCESS_RESULT_CODE sends message 614. Any other status
 * sends message 615 to the current handler, with a JSON payload built by OnlineHelper from a
 * negative code. Both messages carry the helper's two stored arguments.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.OnlineHelper;

/**
 * 支付宝客户端支付
 */
class AlipayPayRunnable implements Runnable {

    final AlipayPayHelper helper;
    final Activity activity;
    final String orderInfo;

    AlipayPayRunnable(AlipayPayHelper helper, Activity activity, String orderInfo) {
        this.helper = helper;
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(activity);
        // PayTask.pay blocks until the payment flow ends, which is why this runs on its own
        // thread; true asks the SDK to show its loading indicator.
        String payResult = alipay.pay(orderInfo, true);
        AlipayResult result = null;
        // If parsing fails, result stays null and the code falls through to the failure path.
        try {
            result = new AlipayResult(payResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int msg = 615; // 失败
        if (result != null && TextUtils.equals(result.getResultStatus(), AlipayPayHelper.SUCCESS_RESULT_CODE)) {
            msg = 614; // 成功
        }
        if (msg == 614) {
            APP.sendMessage(msg, helper.resultArg1, helper.resultArg2);
        } else {
            // With no current handler, a failure is dropped and no message is sent.
            if (APP.getCurrHandler() != null) {
                final Message m = APP.getCurrHandler().obtainMessage();
                m.what = msg;
                m.arg1 = helper.resultArg1;
                m.arg2 = helper.resultArg2;
                String deleteMsg = result == null ? "" : result.getResultStatus();
                int payStatus;
                // Two switches map the status to a code: 6001 gives -9000, 6002 gives -9001, and
                // any other status gives -8000, including the empty string used when parsing
                // failed. For example, 6002 sets payStatus to 1 and then deleteMsg to "-9001".
                switch (deleteMsg) {
                    case "6001":
                        payStatus = 0;
                        break;
                    case "6002":
                        payStatus = 1;
                        break;
                    default:
                        payStatus = -1;
                        break;
                }
                switch (payStatus) {
                    case 0:
                        deleteMsg = String.valueOf(-9000);
                        break;
                    case 1:
                        deleteMsg = String.valueOf(-9001);
                        break;
                    default:
                        deleteMsg = String.valueOf(-8000);
                        break;
                }
                // parseInt can't fail here, because deleteMsg holds one of the three numeric codes
                // set just above.
                m.obj = OnlineHelper.getPayResultJson(Integer.parseInt(deleteMsg));
                APP.sendMessage(m);
            }
        }
    }
}
