/*
 * On API levels below 18, grows the measured height of an image view so the drawable keeps its
 * aspect ratio across the measured width; on newer levels the standard measurement is left
 * untouched.
 */
package com.torbedor.iReader.guide.userNew.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class WrapHeightImageView extends AppCompatImageView {
    public WrapHeightImageView(Context context) {
        super(context);
    }

    public WrapHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(android.os.Build.VERSION.SDK_INT < 18) { //JELLY_BEAN_MR2
            int width = getMeasuredWidth();
            int bw = getDrawable().getIntrinsicWidth();
            int bh = getDrawable().getIntrinsicHeight();
            // The intrinsic height is scaled by width/intrinsic width, plus 1 to absorb
            // truncation; for example, a 200x100 drawable at width 300 gives 100*300/200+1 = 151.
            int newHeight = (int) (bh * (width * 1.f) / bw + 1);
            // The height can only grow, never shrink below what super measured.
            if(newHeight > getMeasuredHeight()){
                setMeasuredDimension(width, newHeight);
            }
        }
    }
}
