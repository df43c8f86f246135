/*
 * Circular image view that serves as a refresh indicator by hosting a MaterialProgressDrawable as
 * its image and forwarding each drag and refresh callback to it. Its size and pull distances come
 * from fixed dp values scaled by screen density in init. The same circle diameter is reported as
 * both container width and height. It keeps the content still during a pull and asks for no delay
 * before the refresh is announced.
 */
package android.support.extend.swipeRefreshLayout.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.VisibleForTesting;
import android.support.extend.swipeRefreshLayout.callback.IRefreshProgress;
import android.support.extend.swipeRefreshLayout.callback.IRefreshProgressView;
import android.support.extend.swipeRefreshLayout.drawable.MaterialProgressDrawable;
import android.util.DisplayMetrics;

public class RefreshMaterialImageView extends CircleImageView implements IRefreshProgressView {
    public RefreshMaterialImageView(Context context) {
        super(context, CIRCLE_BG_LIGHT);
        init(context);
    }

    //Create the circle of radius 20
    @VisibleForTesting
    static final int CIRCLE_DIAMETER = 40;

    private static final int DEFAULT_CIRCLE_TARGET = 64;

    private static final int CIRCLE_BG_LIGHT = 0xfffafafa;

    /**
     * Diameter in pixels: 40dp at density 2.0 gives 80px. It is also passed to the drawable so the
     * drawing matches the view's size.
     */
    private int mCircleDiameter;

    /**
     * Pixel distance from 64dp scaled by density (128px at density 2.0). It is returned both as
     * the resting offset and as the full drag distance.
     */
    private int mRefreshOffsetEnd = 0;

    /**
     * Created in createProgressView during construction; the callback methods below rely on it
     * being set.
     */
    IRefreshProgress mProgress;

    private void init(Context context) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        mCircleDiameter = (int) (CIRCLE_DIAMETER * metrics.density);
        // The int cast truncates: 64dp at density 1.5 gives exactly 96, while 40dp at density 1.33
        // gives 53.2, stored as 53.
        mRefreshOffsetEnd = (int) (DEFAULT_CIRCLE_TARGET * metrics.density);

        createProgressView();
    }

    private void createProgressView() {
        mProgress = new MaterialProgressDrawable(getContext(), this, mCircleDiameter);
        // The drawable becomes this view's image, so whatever it draws appears inside the circle.
        setImageDrawable((Drawable) mProgress);
    }

    @Override
    public int getRefreshContainerHeight() {
        return mCircleDiameter;
    }

    @Override
    public int getRefreshContainerWidth() {
        return mCircleDiameter;
    }

    @Override
    public int getRefreshOffsetEnd() {
        return mRefreshOffsetEnd;
    }

    @Override
    public int getTotalDragDistance() {
        return mRefreshOffsetEnd;
    }

    @Override
    public int getNotifyRefreshDelayMillis() {
        return 0;
    }

    @Override
    public boolean isContentCanMove() {
        return false;
    }

    @Override
    public void onDragStart() {
        mProgress.onDragStart();
    }

    @Override
    public void onDragDown(float dragPercent, float scrollPercent) {
        mProgress.onDragDown(dragPercent, scrollPercent);
    }

    @Override
    public void onAnimateToCorrectPostion(float dragPercent) {
        mProgress.onAnimateToCorrectPostion(dragPercent);
    }

    @Override
    public void onAutoPreRefreshing() {
        // do nothing
    }

    @Override
    public void onRefreshing() {
        mProgress.onRefreshing();
    }

    @Override
    public void reset() {
        this.mProgress.reset();
    }

    /**
     * @see MaterialProgressDrawable#setColorSchemeColors(int...)
     */
    public void setColorSchemeColors(@ColorInt int... colors) {
        // Takes effect only when the progress is a MaterialProgressDrawable, which
        // createProgressView always installs.
        if (mProgress instanceof MaterialProgressDrawable) {
            ((MaterialProgressDrawable) mProgress).setColorSchemeColors(colors);
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);

        // If this runs before createProgressView, mProgress is still null and the instanceof check
        // fails, so only the view's background changes. After that, the drawable gets the same
        // color too.
        if (mProgress instanceof MaterialProgressDrawable) {
            ((MaterialProgressDrawable) mProgress).setBackgroundColor(color);
        }
    }
}
