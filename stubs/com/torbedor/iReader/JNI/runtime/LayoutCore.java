/*
 * Stand-in for the native reading engine's layout object (see com.torbedor.iReader.JNI.core,
 * which holds the whole stand-in). It is built on the reader's content view, into which it puts
 * the view that shows the drawn page.
 */
package com.torbedor.iReader.JNI.runtime;

import android.view.View;

import com.torbedor.iReader.JNI.core;

public class LayoutCore extends core {
    public LayoutCore(View contentRoot) {
        super(contentRoot);
    }
}
