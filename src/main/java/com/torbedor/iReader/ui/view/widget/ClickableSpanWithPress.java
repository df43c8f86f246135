/*
 * Clickable text in a fixed color with no underline. While setPressed is true, the mask keeps the
 * color's RGB under a fixed alpha as a pale background, and 0 leaves it clear; the text must be
 * redrawn to show a change.
 */
package com.torbedor.iReader.ui.view.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 带颜色、无下划线的可点击文字
 */
public abstract class ClickableSpanWithPress extends ClickableSpan {

    private final int mColor;
    private boolean mPressed;

    public ClickableSpanWithPress(int color) {
        mColor = color;
    }

    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
        ds.bgColor = mPressed ? (mColor & 0x00FFFFFF) | 0x33000000 : 0;
    }
}
