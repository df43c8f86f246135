/*
 * A view Animation that moves its target by setting the real translationY on every frame, from
 * mFrom to mTo by the interpolated time, leaving the Transformation unused.
 */
package com.torbedor.iReader.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 改变View的translationY（不是只移动绘制），动画结束后位置即真实位置
 */
public class TranslationAnimationY extends Animation {

    private final View mView;
    private final float mFrom;
    private final float mTo;

    public TranslationAnimationY(View view, float from, float to) {
        mView = view;
        mFrom = from;
        mTo = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, from 0 to 200 at interpolated time 0.25 gives a translationY of 50.
        mView.setTranslationY(mFrom + (mTo - mFrom) * interpolatedTime);
    }
}
