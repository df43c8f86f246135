/*
 * Lets an Android application swap its Resources, AssetManager, ClassLoader and Theme at run time
 * around a shared static Resources reference. setCurrentResources stores that reference.
 * getResources returns it and writes it into the base context's mResources by reflection whenever
 * the two differ, and getTheme, getAssets and onConfigurationChanged follow the same reference.
 * attachBaseContext publishes the singleton and runs the hook installers before onCreate, which
 * records the main thread and the Handler that runOnMainThread needs. Service intents are passed
 * through ServiceIntentRouter, and each startActivity first broadcasts a summary intent through
 * ActionManager.
 */
package com.torbedor.iReader.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.view.LayoutInflater;

import hook.HookInstaller;
import hook.ReflectFieldSetter;

import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.service.ServiceIntentRouter;

public class IreaderApplication extends MultiDexApplication {
    /**
     * Assigned in attachBaseContext, so getInstance returns null until the framework has attached
     * the base context.
     */
    protected static IreaderApplication instance;
    public Handler mHandler;
    /**
     * Used in onConfigurationChanged: its configuration is copied into the current set only when
     * both are set and are different objects.
     */
    public volatile Resources mOrgResources;
    /**
     * Shared by every caller in the process; reads and writes go through the synchronized static
     * accessors below.
     */
    private static volatile Resources currentResources;
    private ResourcePatcher patcher = null;


    @Override
    public void onCreate() {
        super.onCreate();
        patcher = new ResourcePatcher(this);
        mainThread = Thread.currentThread();
        // Created on the thread running onCreate, the main thread for an Application, so posted
        // work runs on the main looper.
        mHandler = new Handler();
        ResourcePatcher.onApplicationCreate(this);
    }

    public Context getPatcherContext(){
        return patcher;
    }
    public Handler getHandler(){
        return mHandler;
    }

    public boolean post(Runnable runnable) {
        return mHandler.post(runnable);
    }

    public Context getAppContext() {
        return this;
    }
    /**
     * When set, getClassLoader returns it instead of the framework loader.
     */
    public volatile ClassLoader mClassLoader = null;

    @Override
    public ClassLoader getClassLoader() {
        if (mClassLoader != null) {
            return mClassLoader;
        }
        return super.getClassLoader();
    }

    public static IreaderApplication getInstance() {
        return instance;
    }

    @Override
    public Resources getResources() {
        // A missing current set is reported through CrashHandler as a custom crash, but the call
        // still falls back to the base resources.
        if (getCurrentResources() == null) {
            CrashHandler.throwCustomCrash(new Exception("mNowResources is null"));
            return super.getResources();
        }
        // Reference comparison: if the base context still holds another object, its mResources
        // field is overwritten so lookups made through the base context see the same set.
        if (super.getResources() != getCurrentResources()) {
            ReflectFieldSetter.setField(getBaseContext(), "mResources", getCurrentResources());
        }
        return getCurrentResources();
    }

    public Resources mHostResources = null;
    public ClassLoader mHostClassLoader = null;
    public String mHostPackageName = null;
    public Resources mMyResources = null;

    @Override
    public ComponentName startService(Intent service) {
        // The intent returned by the router replaces the caller's, so the framework starts
        // whatever component the router chose; stopService and bindService do the same.
        service = ServiceIntentRouter.route(this, service);
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        name = ServiceIntentRouter.route(this, name);
        return super.stopService(name);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        service = ServiceIntentRouter.route(this, service);
        return super.bindService(service, conn, flags);
    }





    public static synchronized void setCurrentResources(Resources resources) {
        currentResources = resources;
    }

    public static synchronized Resources getCurrentResources() {
        return currentResources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Copies the original Resources' configuration and display metrics into the swapped set so
        // it keeps up with rotation or locale changes.
        if (getCurrentResources() != null && mOrgResources != null && getCurrentResources() != mOrgResources) {
            getCurrentResources().updateConfiguration(mOrgResources.getConfiguration(), mOrgResources.getDisplayMetrics());
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before HookInstaller.install and ResourcePatcher.onAttachBaseContext so that code
        // run by those calls can already reach getInstance.
        instance = this;
        HookInstaller.install(this);
        ResourcePatcher.onAttachBaseContext(this);
    }

    private Thread mainThread;

    public final void runOnMainThread(Runnable runnable) {
        // On another thread the runnable is queued and runs later; on the main thread it runs
        // synchronously before this method returns.
        if (Thread.currentThread() != this.mainThread) {
            this.mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public final void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    @Override
    public Resources.Theme getTheme() {
        // Locks the application so a resource swap and theme creation by another thread cannot
        // interleave.
        synchronized (this) {
            Resources resources = getResources();
            // 资源变化时替换 base context 与自身的 mResources，并清空旧主题
            if (resources != null && mMyResources != resources) {
                // mMyResources remembers which set the current theme was built for; clearing both
                // mTheme fields makes super.getTheme build a fresh theme from the new set.
                mMyResources = resources;
                ResourcePatcher.setField(getBaseContext(), "mResources", resources);
                ResourcePatcher.setField(getBaseContext(), "mTheme", null);
                ResourcePatcher.setField(this, "mResources", resources);
                ReflectFieldSetter.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }


    @Override
    public AssetManager getAssets() {
        // Follows the swapped set when there is one, so assets and resources come from the same
        // AssetManager.
        if (getCurrentResources() != null) {
            return getCurrentResources().getAssets();
        }
        return super.getAssets();
    }



    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater localLayoutInflater = (LayoutInflater) super.getSystemService(name);
            localLayoutInflater.cloneInContext(this);
            // 让 LayoutInflater 使用当前 Application 作为 Context
            ReflectFieldSetter.setField(localLayoutInflater, "mContext", this);
            return localLayoutInflater;
        } else {
            // Any Throwable from other service lookups yields null, so callers must handle a null
            // service.
            try {
                return super.getSystemService(name);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // The broadcast carries only the original extras and a hasComponent flag under the action
        // "startActivity"; it is sent before the real launch.
        Intent intent1 = new Intent();
        intent1.putExtras(intent);
        intent1.putExtra("hasComponent", intent.getComponent() != null);
        intent1.setAction("startActivity");
        ActionManager.sendBroadcast(intent1);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivity(Intent intent) {
        Intent intent1 = new Intent();
        intent1.putExtras(intent);
        intent1.putExtra("hasComponent", intent.getComponent() != null);
        intent1.setAction("startActivity");
        ActionManager.sendBroadcast(intent1);
        super.startActivity(intent);
    }








}
