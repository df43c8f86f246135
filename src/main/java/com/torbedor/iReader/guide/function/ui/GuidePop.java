package com.torbedor.iReader.guide.function.ui;

import android.view.View;

/**
 * A guide popup with its own serial number, so that a caller can tell one showing from another.
 */
public class GuidePop extends AbsGuidePop {

    private static int sLastSN;

    public final int mSN;

    public GuidePop(View content) {
        super(content);
        synchronized (GuidePop.class) {
            mSN = ++sLastSN;
        }
    }
}
