/*
 * Base horizontal, vertically centred LinearLayout for plugin modules. It reads a background
 * resource and a subject colour from the plugin_attr styleable and applies the background. Only
 * the two-argument constructor runs init, so a view built in code keeps the LinearLayout defaults.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;

/**
 * 抽象模块View
 */
public abstract class ABSPluginView extends LinearLayout {

    protected int mBackgroundId;
    protected int mSubjectColor;
    protected int mValueColor;

    public ABSPluginView(Context context) {
        super(context);
    }

    public ABSPluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.plugin_attr);

        // 背景资源
        if (a.hasValue(1)) {
            mBackgroundId = a.getResourceId(1, 0);
        }

        // 主题颜色
        if (a.hasValue(2)) {
            mSubjectColor = a.getColor(2, 0);
        }

        //方向
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The TypedArray is recycled once its values are copied into fields; the background is
        // then applied from the field.
        a.recycle();

        if (mBackgroundId != 0) {
            setBackgroundResource(mBackgroundId);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Recording the id keeps mBackgroundId in step with backgrounds set after inflation too.
        mBackgroundId = resid;
        super.setBackgroundResource(mBackgroundId);
    }

    public void setSubjectColor(int color) {
        mSubjectColor = color;
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

}
