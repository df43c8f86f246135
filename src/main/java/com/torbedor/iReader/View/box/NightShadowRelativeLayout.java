/*
 * A RelativeLayout that covers its children with the shared night overlay, delegating both drawing
 * and animation to a NightShadowDrawer that registers it for night changes while attached.
 * Children are drawn first and the overlay last. onNightChanged just requests a redraw, which
 * picks up the current night mode from ConfigMgr.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.GlobalObserver;

/**
 * 夜间模式时在子View上面画一层半透明黑色遮罩；遮罩不拦截触摸
 */
public class NightShadowRelativeLayout extends RelativeLayout implements NightAnimationInterface, GlobalObserver.NightChangeObserver {
    public static final int NIGHT_SHADOW_COLOR = NightShadowDrawer.NIGHT_SHADOW_COLOR;

    /**
     * Initialised after the RelativeLayout constructor runs, so the drawer can safely call view
     * methods on it.
     */
    private final NightShadowDrawer mShadowDrawer = new NightShadowDrawer(this);

    public NightShadowRelativeLayout(Context context) {
        super(context);
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isNightShadowShown() {
        return mShadowDrawer.isNightShadowShown();
    }

    @Override
    public void startNightAnim(boolean isNight) {
        mShadowDrawer.startNightAnim(isNight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mShadowDrawer.drawShadow(canvas, isNightShadowShown());
    }

    @Override
    public void onNightChanged() {
        invalidate();
    }
}
