/*
 * FragmentHost for tab pages attached by hand to a parent Fragment. It adds nothing of its own and
 * passes the parent, context, handler and window-animation value to the base class.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.torbedor.iReader.ui.fragment.base.FragmentHost;

/**
 * 手动挂到父Fragment上的子Fragment（Tab页）的宿主
 */
public class TabFragmentHost extends FragmentHost {

    public TabFragmentHost(Fragment parent, Context context, Handler handler, int windowAnimations) {
        super(parent, context, handler, windowAnimations);
    }
}
