/*
 * Material spinner drawable driven by the header callbacks. A drag start shows a faded arrow;
 * pulling grows the arc, raises the alpha and turns it; refreshing hides the arrow and spins;
 * reset clears it all. Each visible change invalidates the given parent view so that it redraws.
 */
package android.support.extend.swipeRefreshLayout.drawable;

import android.content.Context;
import android.support.extend.swipeRefreshLayout.callback.IRefreshProgress;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * 下拉刷新的Material进度圈：下拉时画箭头和弧，刷新时转动
 */
public class MaterialProgressDrawable extends CircularProgressDrawable implements IRefreshProgress {
    private static final int STARTING_PROGRESS_ALPHA = (int) (.3f * 255);
    private static final int MAX_ALPHA = 255;
    private static final float MAX_PROGRESS_ANGLE = .8f;

    private final View mParent;

    public MaterialProgressDrawable(Context context, View parent, int diameter) {
        super(context);
        mParent = parent;
        setStyle(DEFAULT);
        float density = context.getResources().getDisplayMetrics().density;
        // 默认样式的半径7.5dp、线宽2.5dp对应40dp的圆；按给定直径缩放
        float scale = diameter / (40f * density);
        setCenterRadius(7.5f * density * scale);
        setStrokeWidth(2.5f * density * scale);
    }

    @Override
    public void onDragStart() {
        stop();
        setAlpha(STARTING_PROGRESS_ALPHA);
        setArrowEnabled(true);
    }

    @Override
    public void onDragDown(float dragPercent, float scrollPercent) {
        // The first 40% of the drag only fades the arc in; 0.4 to 1 maps to 0 to 1, so a
        // dragPercent of 0.7 gives 0.5, an arc end of 0.4 and an alpha of 76 + 179 * 0.7 = 201.
        float adjustedPercent = (float) Math.max(dragPercent - .4, 0) * 5 / 3;
        float strokeStart = adjustedPercent * .8f;
        setAlpha((int) (STARTING_PROGRESS_ALPHA + (MAX_ALPHA - STARTING_PROGRESS_ALPHA) * Math.min(1f, dragPercent)));
        setStartEndTrim(0f, Math.min(MAX_PROGRESS_ANGLE, strokeStart));
        setArrowScale(Math.min(1f, adjustedPercent));
        setProgressRotation((-0.25f + .4f * adjustedPercent + scrollPercent * 2) * .5f);
        invalidateParent();
    }

    @Override
    public void onAnimateToCorrectPostion(float dragPercent) {
        // The arrow shrinks to nothing as the offset animation's fraction goes from 0 to 1.
        setArrowScale(1 - dragPercent);
        invalidateParent();
    }

    @Override
    public void onRefreshing() {
        setAlpha(MAX_ALPHA);
        setArrowEnabled(false);
        start();
    }

    @Override
    public void reset() {
        stop();
        setArrowEnabled(false);
        setStartEndTrim(0f, 0f);
        setProgressRotation(0f);
        // The alpha is set back to full, so the next show does not start faded.
        setAlpha(MAX_ALPHA);
        invalidateParent();
    }

    private void invalidateParent() {
        if (mParent != null) {
            mParent.invalidate();
        }
    }
}
