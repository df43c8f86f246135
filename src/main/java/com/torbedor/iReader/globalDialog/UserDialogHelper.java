package com.torbedor.iReader.globalDialog;

import android.text.TextUtils;

/**
 * Keeps the welfare data that an account reply carries, until the welfare dialog takes it.
 */
public class UserDialogHelper {

    private static String sWelfareData;

    public static synchronized void setWelfareData(String data) {
        sWelfareData = data;
    }

    /**
     * Hands the kept data over once: the dialog shows it a single time.
     */
    public static synchronized String takeWelfareData() {
        String data = sWelfareData;
        sWelfareData = null;
        return data;
    }

    public static synchronized boolean hasWelfareData() {
        return !TextUtils.isEmpty(sWelfareData);
    }
}
