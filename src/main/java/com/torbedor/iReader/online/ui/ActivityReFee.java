/*
 * Fills the FEE_URL extra from the "url" extra when the launcher did not set it, then lets
 * ActivityFee start with that intent.
 */
package com.torbedor.iReader.online.ui;

import android.os.Bundle;

/**
 * 重新订购页面：与支付页相同，订单页地址由 "url" 传入
 */
public class ActivityReFee extends ActivityFee {
    /**
     * Extra keys that the launcher fills with the payment purpose and the whole-order flag.
     */
    public static final String FEE_PURPOSE = "feePurpose";
    public static final String FULL_ORDER = "fullOrder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra(FEE_URL)) {
            getIntent().putExtra(FEE_URL, getIntent().getStringExtra("url"));
        }
        super.onCreate(savedInstanceState);
    }
}
