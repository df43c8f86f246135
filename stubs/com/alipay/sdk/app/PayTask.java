// Stand-in for the Alipay mobile payment SDK (com.alipay.sdk, a vendor jar not on Maven Central):
// the pay task. Here no payment is made: every order answers unpaid (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={unpaid};result={}";
    }
}
