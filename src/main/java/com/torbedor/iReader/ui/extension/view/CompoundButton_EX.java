/*
 * A checkable text button with no check-mark graphic, showing one icon that can sit on any side of
 * its text. The constructor removes the button drawable and turns off clickability.
 * setGravityDrawable loads the icon from a resource and fills all four compound-drawable slots in
 * one call.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * 可选中的文字按钮，图标可放在文字的上下左右
 */
public class CompoundButton_EX extends CompoundButton {

    public CompoundButton_EX(Context context) {
        this(context, null);
    }

    public CompoundButton_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        // Not clickable, so touches do not toggle the checked state.
        setClickable(false);
    }

    /**
     * @param gravity 图标相对文字的位置：Gravity.LEFT/TOP/RIGHT/BOTTOM
     */
    public void setGravityDrawable(int gravity, int resId) {
        // Resource id 0 means no icon. Bounds must be set here because setCompoundDrawables uses
        // the bounds as given.
        Drawable d = resId == 0 ? null : getResources().getDrawable(resId);
        if (d != null) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        switch (gravity) {
            case Gravity.TOP:
                setCompoundDrawables(null, d, null, null);
                break;
            case Gravity.RIGHT:
                setCompoundDrawables(null, null, d, null);
                break;
            case Gravity.BOTTOM:
                setCompoundDrawables(null, null, null, d);
                break;
            // LEFT and any unlisted value put the icon on the left; since all four slots are
            // passed each time, an icon placed earlier on another side is removed.
            default:
                setCompoundDrawables(d, null, null, null);
                break;
        }
    }
}
