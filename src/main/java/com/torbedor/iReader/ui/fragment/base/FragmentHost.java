/*
 * Host callback that CoverFragmentManager places on a Fragment's mHost, so a page can work without
 * a FragmentManager transaction. It answers host, inflater, view lookup and activity-start
 * requests from the context it was given, or from a parent page when one is passed.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentHostCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 手动驱动生命周期的Fragment的宿主：不经FragmentManager事务，直接挂到Fragment的mHost上
 */
public class FragmentHost extends FragmentHostCallback<Object> {

    /**
     * Optional parent page. When set, it is the host object, and view lookups search only its view
     * whenever it has one.
     */
    private final Fragment mParent;
    private final Context mContext;

    public FragmentHost(Context context, Handler handler, int windowAnimations) {
        this(null, context, handler, windowAnimations);
    }

    public FragmentHost(Fragment parent, Context context, Handler handler, int windowAnimations) {
        // A null handler is replaced by one on the main looper.
        super(context, handler != null ? handler : new Handler(Looper.getMainLooper()), windowAnimations);
        mParent = parent;
        mContext = context;
    }

    private Activity getHostActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    @Override
    public Object onGetHost() {
        // Returns the parent page if there is one, else the Activity, else null for a context that
        // is not an Activity.
        return mParent != null ? mParent : getHostActivity();
    }

    @Override
    public LayoutInflater onGetLayoutInflater() {
        return LayoutInflater.from(mContext).cloneInContext(mContext);
    }

    @Override
    public void onStartActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        Activity activity = getHostActivity();
        // Without an Activity no result can come back, so a request code other than -1 throws. A
        // -1 start uses the plain context and needs the new-task flag.
        if (activity == null) {
            if (requestCode != -1) {
                throw new IllegalStateException("Starting activity with a requestCode requires an activity host");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return;
        }
        if (options == null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public View onFindViewById(int id) {
        // When the parent has a view, only that view is searched and the Activity is not.
        if (mParent != null && mParent.getView() != null) {
            return mParent.getView().findViewById(id);
        }
        Activity activity = getHostActivity();
        return activity == null ? null : activity.findViewById(id);
    }

    @Override
    public boolean onHasView() {
        // Always reports that a view exists.
        return true;
    }

    /**
     * Returns a ViewGroup that has no parent as it is. Any other view is first detached from its
     * parent and then put in a ViewWrapper; null gives null.
     */
    public static ViewGroup wrapView(View view) {
        if (view instanceof ViewGroup && view.getParent() == null) {
            return (ViewGroup) view;
        }
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return ViewWrapper.wrap(view);
    }
}
