package com.torbedor.iReader.View.box;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 夜间模式时在子View上面画一层半透明黑色遮罩；遮罩不拦截触摸
 */
public class NightShadowRelativeLayout extends RelativeLayout implements NightAnimationInterface, GlobalObserver.NightChangeObserver {
    public static final int NIGHT_SHADOW_COLOR = 0x99000000;
    private static final int NIGHT_ANIM_DURATION = 300;

    /** 动画中的遮罩深浅，0到1；不在动画时按夜间模式 */
    private float mAnimShadow = -1;
    private ValueAnimator mNightAnimator;

    public NightShadowRelativeLayout(Context context) {
        super(context);
        init();
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
    }

    @Override
    public boolean isNightShadowShown() {
        return ConfigMgr.getInstance().getGeneralConfig().isReadNightMode();
    }

    @Override
    public void startNightAnim(boolean isNight) {
        if (mNightAnimator != null) {
            mNightAnimator.cancel();
        }
        float from = mAnimShadow >= 0 ? mAnimShadow : (isNight ? 0f : 1f);
        mNightAnimator = ValueAnimator.ofFloat(from, isNight ? 1f : 0f);
        mNightAnimator.setDuration(NIGHT_ANIM_DURATION);
        mNightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimShadow = (Float) animation.getAnimatedValue();
                if (animation.getAnimatedFraction() >= 1f) {
                    mAnimShadow = -1;
                }
                invalidate();
            }
        });
        mNightAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float shadow = mAnimShadow >= 0 ? mAnimShadow : (isNightShadowShown() ? 1f : 0f);
        if (shadow > 0) {
            int alpha = (int) ((NIGHT_SHADOW_COLOR >>> 24) * shadow);
            canvas.drawColor((alpha << 24) | (NIGHT_SHADOW_COLOR & 0x00FFFFFF));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalObserver.getInstance().registerNightChangeObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
    }

    @Override
    public void onNightChanged() {
        invalidate();
    }
}
