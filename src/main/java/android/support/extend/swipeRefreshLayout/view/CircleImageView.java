/*
 * Circular, elevated background view for a spinner: an oval ShapeDrawable is its background, and a
 * listener set from outside hears when its view animations start and end.
 */
package android.support.extend.swipeRefreshLayout.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewCompat;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 圆形带阴影的背景，放下拉刷新的进度圈
 */
public class CircleImageView extends ImageView {
    private static final int SHADOW_ELEVATION = 4;

    private Animation.AnimationListener mListener;
    private final ShapeDrawable mBackground;

    public CircleImageView(Context context, int color) {
        super(context);
        final float density = getContext().getResources().getDisplayMetrics().density;
        mBackground = new ShapeDrawable(new OvalShape());
        mBackground.getPaint().setColor(color);
        // Elevation is given in dp, so 4 becomes 8px at density 2.
        ViewCompat.setElevation(this, SHADOW_ELEVATION * density);
        ViewCompat.setBackground(this, mBackground);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        mListener = listener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (mListener != null) {
            // getAnimation supplies the running animation, because the view callbacks carry none.
            mListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (mListener != null) {
            mListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolours the oval's paint instead of replacing the background, so the circle shape and
        // shadow stay.
        mBackground.getPaint().setColor(color);
        invalidate();
    }
}
