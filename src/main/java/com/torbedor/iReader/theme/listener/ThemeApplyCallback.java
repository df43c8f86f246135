/*
 * Reports the outcome of applying a skin: one method for success, one for failure.
 */
package com.torbedor.iReader.theme.listener;

/**
 * 皮肤应用结果回调
 */
public interface ThemeApplyCallback {
    void onSuccess();

    void onFail();
}
