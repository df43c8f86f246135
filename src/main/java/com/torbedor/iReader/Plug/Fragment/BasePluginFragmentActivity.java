/*
 * Lets a plugin class stand in for a FragmentActivity by forwarding view, intent, context and
 * fragment-manager calls to a host proxy activity handed over in attach. The package name and
 * platform are read from the PluginPackage passed to attach at the same time. attach must run
 * before any other method here, because every delegate dereferences mProxyActivity or
 * mPluginPackage, and both start out null.
 */
package com.torbedor.iReader.Plug.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.Plug.IPlatform;

public abstract class BasePluginFragmentActivity implements FragmentPlugin {
    private static final String TAG = "BasePluginFragmentActivity";

    protected FragmentActivity mProxyActivity;
    //代理Activity
    protected FragmentActivity that = mProxyActivity;

    protected PluginPackage mPluginPackage;// 插件包的封装

    @Override
    public void attach(Activity proxyActivity, PluginPackage pluginPackage) {
        Log.d(TAG, "attach: " + "proxyActivity= " + proxyActivity);
        // The cast throws ClassCastException if the host passes a plain Activity rather than a
        // FragmentActivity.
        mProxyActivity = (FragmentActivity) proxyActivity;
        that = mProxyActivity;
        this.mPluginPackage = pluginPackage;
    }

    /**
     * 作用等同于 Activity的 setContentView;
     *
     * @param view
     */
    public void setContentView(View view) {
        mProxyActivity.setContentView(view);
    }

    public void setContentView(int layoutResID) {
        mProxyActivity.setContentView(layoutResID);
    }

    public View findViewById(int id) {
        return mProxyActivity.findViewById(id);
    }

    public Context getBaseContext() {
        return mProxyActivity.getBaseContext();
    }

    public Intent getIntent() {
        return mProxyActivity.getIntent();
    }

    /**
     * Taken from the plugin package, not from the proxy activity.
     */
    public String getPackageName() {
        return mPluginPackage.mPackageName;
    }

    public IPlatform getPlatform() {
        return mPluginPackage.mPlatForm;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public FragmentManager getSupportFragmentManager() {
        return mProxyActivity.getSupportFragmentManager();
    }

    public LoaderManager getSupportLoaderManager() {
        return mProxyActivity.getSupportLoaderManager();
    }
}
