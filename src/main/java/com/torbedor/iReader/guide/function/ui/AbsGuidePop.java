package com.torbedor.iReader.guide.function.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A guide popup: it covers the screen by default, on a clear background, and closes on a touch
 * outside its content.
 */
public abstract class AbsGuidePop extends PopupWindow {

    public static View getLayout(Activity act, int layoutId) {
        return LayoutInflater.from(act).inflate(layoutId, null);
    }

    public AbsGuidePop(View content) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
    }
}
