package com.torbedor.iReader.ui.view.networkDiagnose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the diagnosis page. It holds the radar, so that the radar stops turning when
 * the page goes away.
 */
public class DiagnoseScrollView extends ScrollView {

    private ShaderRotateView mShaderRotateView;

    public DiagnoseScrollView(Context context) {
        super(context);
    }

    public DiagnoseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShaderRotateView(ShaderRotateView view) {
        mShaderRotateView = view;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mShaderRotateView != null) {
            mShaderRotateView.stopAnimation();
        }
        super.onDetachedFromWindow();
    }
}
