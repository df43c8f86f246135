/*
 * Starts ActivityReFee for a result with request code 4097. It passes the order url under the
 * "url" key, plus the purpose and the whole-order flag, and slides the screen in from the bottom.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * 打开重新订购页面
 */
public class ReFeeLauncher {

    /**
     * @param purpose   支付用途
     * @param fullOrder 是否整本订购（1 是）
     */
    public void launch(Activity activity, String url, int purpose, int fullOrder) {
        // A null activity or an empty url starts nothing.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityReFee.class);
        intent.putExtra("url", url);
        intent.putExtra(ActivityReFee.FEE_PURPOSE, purpose);
        intent.putExtra(ActivityReFee.FULL_ORDER, fullOrder);
        // The caller's onActivityResult must match request code 4097.
        activity.startActivityForResult(intent, 4097);
        Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
    }
}
