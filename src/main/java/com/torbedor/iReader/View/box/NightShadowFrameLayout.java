package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 夜间模式时在子View上面画一层半透明黑色遮罩；遮罩不拦截触摸
 */
public class NightShadowFrameLayout extends FrameLayout implements NightAnimationInterface, GlobalObserver.NightChangeObserver {
    public static final int NIGHT_SHADOW_COLOR = 0x99000000;

    public NightShadowFrameLayout(Context context) {
        super(context);
        init();
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isNightShadowShown()) {
            canvas.drawColor(NIGHT_SHADOW_COLOR);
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
