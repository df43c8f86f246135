/*
 * Callbacks the host forwards for each Activity lifecycle step, each passing the Activity
 * concerned so a plugin can act on it.
 */
package com.torbedor.iReader.Plug;

import android.app.Activity;

/**
 * Activity 生命周期回调，由 ActivityBase 转发给插件
 */
public interface ILifeCycle {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestory(Activity activity);
}
