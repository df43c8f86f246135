/*
 * A shared helper that draws the night overlay for a host view that is also a NightChangeObserver.
 * The constructor makes the host drawable and subscribes to its attach state, so the host is
 * registered with GlobalObserver only while it is attached. startNightAnim animates mAnimShadow
 * between 0 and 1 and invalidates the host on each frame. drawShadow, called by the host after its
 * children draw, scales the overlay alpha by that value or, outside an animation, by the night
 * flag passed in.
 */
package com.torbedor.iReader.View.box;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.View;

import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * NightShadow*Layout共用的夜间遮罩：夜间模式时在子View上面画一层半透明黑色遮罩，日夜切换时渐变；
 * 挂在窗口上时，所属的View收日夜切换的通知
 */
class NightShadowDrawer implements View.OnAttachStateChangeListener {
    static final int NIGHT_SHADOW_COLOR = 0x99000000;
    private static final int NIGHT_ANIM_DURATION = 300;

    private final View mView;
    private final GlobalObserver.NightChangeObserver mObserver;
    /** 动画中的遮罩深浅，0到1；不在动画时按夜间模式 */
    private float mAnimShadow = -1;
    private ValueAnimator mNightAnimator;

    <V extends View & GlobalObserver.NightChangeObserver> NightShadowDrawer(V view) {
        mView = view;
        mObserver = view;
        view.setWillNotDraw(false);
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        GlobalObserver.getInstance().registerNightChangeObserver(mObserver);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        GlobalObserver.getInstance().unRegisterNightChangeObserver(mObserver);
    }

    boolean isNightShadowShown() {
        return ConfigMgr.getInstance().getGeneralConfig().isReadNightMode();
    }

    void startNightAnim(boolean isNight) {
        if (mNightAnimator != null) {
            mNightAnimator.cancel();
        }
        // An interrupted animation continues from its current value; otherwise it starts from the
        // opposite end, so turning night on runs from 0 to 1.
        float from = mAnimShadow >= 0 ? mAnimShadow : (isNight ? 0f : 1f);
        mNightAnimator = ValueAnimator.ofFloat(from, isNight ? 1f : 0f);
        mNightAnimator.setDuration(NIGHT_ANIM_DURATION);
        mNightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimShadow = (Float) animation.getAnimatedValue();
                // On the last frame the value returns to -1, so drawShadow follows the night flag
                // again.
                if (animation.getAnimatedFraction() >= 1f) {
                    mAnimShadow = -1;
                }
                mView.invalidate();
            }
        });
        mNightAnimator.start();
    }

    /** 子View画完后调用，遮罩画在最上面 */
    void drawShadow(Canvas canvas, boolean nightShown) {
        float shadow = mAnimShadow >= 0 ? mAnimShadow : (nightShown ? 1f : 0f);
        if (shadow > 0) {
            // Scales the colour's alpha byte by shadow while keeping its RGB; at shadow 0.5 the
            // alpha is half of NIGHT_SHADOW_COLOR's alpha.
            int alpha = (int) ((NIGHT_SHADOW_COLOR >>> 24) * shadow);
            canvas.drawColor((alpha << 24) | (NIGHT_SHADOW_COLOR & 0x00FFFFFF));
        }
    }
}
