/*
 * A subclass of AppCompatTextView that adds no behaviour. It offers the three usual view
 * constructors so it can be inflated from layouts or created in code.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 设置项标题
 */
public class ZyCompatTextView extends AppCompatTextView {

    public ZyCompatTextView(Context context) {
        super(context);
    }

    public ZyCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZyCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
