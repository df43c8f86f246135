/*
 * Full-page error or no-network placeholder: an image above a line of tip text, centred.
 * setImageTips fills both. The page is clickable, so a click listener set on it can run the retry.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 出错/无网络的整页提示：一张图加一行字，整页可点击重试
 */
public class CommonDefaultPage extends LinearLayout {

    private final ImageView mImageView;
    private final TextView mTipsView;

    public CommonDefaultPage(Context context) {
        this(context, null);
    }

    public CommonDefaultPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonDefaultPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable, the page takes all taps even with no listener, so views behind it get
        // none.
        setClickable(true);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTipsView = new TextView(context);
        mTipsView.setGravity(Gravity.CENTER);
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 12dp gap between the image and the text.
        lp.topMargin = (int) (12 * getResources().getDisplayMetrics().density);
        addView(mTipsView, lp);
    }

    public void setImageTips(int drawableRes, int stringRes) {
        // A resource id of 0 keeps the current image or text, so one of them can be changed alone.
        if (drawableRes != 0) {
            mImageView.setImageResource(drawableRes);
        }
        if (stringRes != 0) {
            mTipsView.setText(stringRes);
        }
    }
}
