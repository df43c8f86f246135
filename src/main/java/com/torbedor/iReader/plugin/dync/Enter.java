/*
 * Holds one resolved entry (its class, Activity or Fragment type, arguments and plugin id) and
 * opens it from a given Activity. In startActivityOrFragmentForResoult, Activity entries go
 * through makeIntent and start. Fragment entries are either sent to a host Activity with the
 * bundle as extras, or built by makeFragment and pushed onto the caller's cover fragment stack.
 * start picks plain or for-result launching from requestCode and can turn off the transition
 * animation.
 */
package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.activity.ActivityNotFullScreen;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 页面入口: 入口类与打开方式(1 Activity，2 Fragment)，由 DyncEnterManager 从 url 得到
 */
public class Enter {

    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_FRAGMENT = 2;

    /**
     * Public fields filled in before opening. A null class makes the open call return false.
     */
    public Class<?> mEnterClass;
    public int mEnterType;
    public Bundle mBundle;
    public String mPluginId;

    /**
     * Fragment 入口创建 Fragment，参数为 mBundle；不是 Fragment 入口或创建失败时返回 null
     */
    public BaseFragment makeFragment() {
        // The isAssignableFrom check keeps the cast below from throwing. newInstance needs an
        // accessible no-argument constructor, and any failure in it yields null.
        if (mEnterType != TYPE_FRAGMENT || mEnterClass == null || !BaseFragment.class.isAssignableFrom(mEnterClass)) {
            return null;
        }
        try {
            BaseFragment fragment = (BaseFragment) mEnterClass.newInstance();
            // A null mBundle becomes an empty Bundle, so the fragment's arguments are never null.
            fragment.setArguments(mBundle == null ? new Bundle() : mBundle);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Activity 入口的 Intent。带上 BUNDLE_KEY_SKIP_START_ACTIVITY，ActivityBase 不再把它交给路由。
     */
    public Intent makeIntent(Activity activity) {
        Intent intent = new Intent(activity, mEnterClass);
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        intent.putExtra(DyncEnterManager.BUNDLE_KEY_SKIP_START_ACTIVITY, true);
        return intent;
    }

    /**
     * 打开入口。Fragment 入口在当前 Activity 的 Fragment 栈中打开；要求新 Activity 或当前 Activity 不能承载时，
     * 在 ActivityOnline(半屏时 ActivityNotFullScreen)中按 url 重新解析打开。
     *
     * @param requestCode 为 -1 时不要求结果
     */
    public boolean startActivityOrFragmentForResoult(boolean isUseAnim, Activity activity, int requestCode) {
        if (activity == null || mEnterClass == null) {
            return false;
        }
        // Defaulted so the flag reads below work when no bundle was set.
        Bundle bundle = mBundle == null ? new Bundle() : mBundle;
        if (mEnterType == TYPE_ACTIVITY) {
            start(activity, makeIntent(activity), requestCode, isUseAnim);
            return true;
        }
        if (mEnterType != TYPE_FRAGMENT) {
            return false;
        }
        boolean notFullScreen = bundle.getBoolean(DyncEnterManager.BUNDLE_KEY_NOT_FULLSCREEN, false);
        // A host Activity is used in any of four cases: the half-screen flag, the new-activity
        // flag, a caller that is not an ActivityBase, or a caller without a cover fragment
        // manager.
        if (notFullScreen || bundle.getBoolean(DyncEnterManager.BUNDLE_KEY_NEW_ACTIVITY, false)
                || !(activity instanceof ActivityBase) || ((ActivityBase) activity).getCoverFragmentManager() == null) {
            Intent intent = new Intent(activity, notFullScreen ? ActivityNotFullScreen.class : ActivityOnline.class);
            intent.putExtras(bundle);
            intent.putExtra(DyncEnterManager.BUNDLE_KEY_SKIP_START_ACTIVITY, true);
            start(activity, intent, requestCode, isUseAnim);
            return true;
        }
        final BaseFragment fragment = makeFragment();
        if (fragment == null) {
            return false;
        }
        // The fragment keeps the request code, -1 included, as an Activity entry would.
        fragment.setRequestCode(requestCode);
        final ActivityBase host = (ActivityBase) activity;
        // 网络回调中打开的页面在主线程加入
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.getCoverFragmentManager().startFragment(fragment);
            }
        });
        // Returns true once the add is handed to the UI thread, which may be before the fragment
        // is actually started.
        return true;
    }

    private static void start(Activity activity, Intent intent, int requestCode, boolean isUseAnim) {
        // -1 means no result is expected, so a plain start is used.
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        if (!isUseAnim) {
            // Called right after the start so it applies to that transition, removing both the
            // enter and exit animations.
            activity.overridePendingTransition(0, 0);
        }
    }
}
