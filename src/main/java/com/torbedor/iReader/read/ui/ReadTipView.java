package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A line of tip text laid over the page until it is dismissed.
 */
class ReadTipView extends TextView {

    ReadTipView(Context context, CharSequence tip) {
        super(context);
        setText(tip);
    }

    void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
