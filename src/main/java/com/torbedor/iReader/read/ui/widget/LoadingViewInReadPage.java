package com.torbedor.iReader.read.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress indicator on the reader's loading page, shown while an online book is downloaded.
 */
public class LoadingViewInReadPage extends ProgressBar {

    public LoadingViewInReadPage(Context context) {
        super(context);
    }

    public LoadingViewInReadPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingViewInReadPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
