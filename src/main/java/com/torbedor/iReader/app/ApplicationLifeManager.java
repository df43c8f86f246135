/*
 * Tracks whether the app has any visible activity by counting activity start and stop events on
 * one shared counter, turning the first start into a foreground callback and any stop that leaves
 * no started activity into a background callback. The one-argument init supplies a default
 * callback. Going to the background stops the alarm channel, pauses alarms and WebView timers, and
 * schedules a task that asks the image loader to release memory eight seconds later. Coming back
 * cancels that task if it has not run yet and resumes the rest. Both callbacks act only once APP
 * reports it is initialized.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.Platform.msg.channel.AlarmChannelManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.message.loop.AlarmLooper;

/**
 * <b>应用生命周期管理类</b>
 */
public class ApplicationLifeManager {
    private static ApplicationLifeManager mLoader;
    /**
     * Number of activities that are started but not yet stopped; zero means no activity of the app
     * is on screen.
     */
    private int mforegroundActivity = 0;
    /**
     * Keeps repeated init calls from registering a second listener, which would count every start
     * and stop twice.
     */
    private boolean mIsInited = false;

    private ApplicationLifeManager() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static ApplicationLifeManager getInstance() {
        if (mLoader == null) {
            synchronized (ApplicationLifeManager.class) {
                mLoader = new ApplicationLifeManager();
            }
            return mLoader;
        }
        return mLoader;
    }

    public void init(Application application) {
        init(application, new OnApplicationLifeCallback() {
            @Override
            public void onApplicationForground() {
                APP.sIsFontground = true;
                if (APP.isInited()) {
                    // Cancels the delayed memory trim posted on the last move to the background,
                    // so returning within eight seconds keeps the image cache intact.
                    IreaderApplication.getInstance().getHandler().removeCallbacks(mBackgroudRunnable);
                    // 前台服务启动
                    AlarmChannelManager.getInstance().enableAlarmChannel();
                    // 定时任务处理恢复
                    if (AlarmLooper.isInited()) {
                        AlarmLooper.getInstance().resumeAlarm();
                    }
                    // 恢复webview
                    APP.resumeWebViewTimers();
                }
            }

            @Override
            public void onApplicationBackgroud() {
                APP.sIsFontground = false;
                if (APP.isInited()) {
                    // 停止前台service
                    AlarmChannelManager.getInstance().stopAlarmChannel();
                    // 暂停定时任务
                    if (AlarmLooper.isInited()) {
                        AlarmLooper.getInstance().pauseAlarm();
                    }
                    // 暂停webview
                    APP.pauseWebViewTimers();
                    // 1000 * 8 = 8000 ms before the image loader is told to drop memory.
                    IreaderApplication.getInstance().getHandler().postDelayed(mBackgroudRunnable, 1000 * 8);
                }

            }
        });
    }

    public void init(Application application, final OnApplicationLifeCallback callback) {
        if (!mIsInited) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    mforegroundActivity++;
                    // Fires only when the count goes from 0 to 1. When one activity opens another,
                    // the new one starts before the old one stops, so the count goes 1 → 2 → 1 and
                    // neither callback fires.
                    if (mforegroundActivity == 1) {
                        callback.onApplicationForground();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    mforegroundActivity--;
                    // Uses <= 0 rather than == 0, so every stop that leaves the count at zero or
                    // below reports the background.
                    if (mforegroundActivity <= 0) {
                        callback.onApplicationBackgroud();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
            // Set only after registration, inside the same guard, so the listener is added once
            // per instance.
            mIsInited = true;
        }
    }

    /**
     * Runs on the application handler after the background delay; it does nothing when the image
     * loader has not been created.
     */
    private Runnable mBackgroudRunnable = new Runnable() {
        @Override
        public void run() {
            if (VolleyLoader.getInstance().getImageLoader() != null) {
                VolleyLoader.getInstance().getImageLoader().onLowMemory();
            }
        }
    };
}
