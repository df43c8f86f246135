package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * The empty page of a list: an image over a line of text, laid over the list while it has
 * nothing to show. State 0 is "the list has content" and hides it.
 */
public class EmptyViewGroup extends LinearLayout {

    public static final int STATE_CONTENT = 0;

    private ImageView mImageView;
    private TextView mTextView;

    public EmptyViewGroup(Context context) {
        this(context, null);
    }

    public EmptyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setTextColor(ContextCompat.getColor(context, R.color.common_text_tertiary));
        mTextView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = Util.dipToPixel2(12);
        addView(mTextView, textParams);
    }

    /**
     * 0 hides the view (the list has content); any other state shows the text alone.
     */
    public void setState(int state, String text) {
        if (state == STATE_CONTENT) {
            setVisibility(View.GONE);
            return;
        }
        mImageView.setVisibility(View.GONE);
        mTextView.setText(text);
        setVisibility(View.VISIBLE);
    }

    /**
     * Shows the empty page with the given text under the image of the given drawable id.
     */
    public void showEmpty(String text, int imageRes) {
        mImageView.setImageResource(imageRes);
        mImageView.setVisibility(View.VISIBLE);
        mTextView.setText(text);
        setVisibility(View.VISIBLE);
    }

    public void showEmptyView(String text, int imageRes) {
        showEmpty(text, imageRes);
    }
}
