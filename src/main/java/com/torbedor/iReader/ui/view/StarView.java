/*
 * Draws a row of star bitmaps for a rating: setRating turns a score on any scale into a count of
 * full stars plus an optional half star, and onDraw paints pressed, half or unpressed bitmaps from
 * left to right. onMeasure sizes the view from starCount, starSize and starSpacing, which is why
 * setStarSize asks for a new layout. Five stars of 20dp with 1dp spacing are used until changed.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

public class StarView extends View {

    private Paint    paint;
    private Rect     bounds;
    private int      starSize;
    private int      starCount;
    private int      starSpacing;
    private float maxRating = 10;
    private int      fullStars;
    private float    rating;
    private boolean  halfStar;

    private Bitmap unpressBitmap;
    private Bitmap halfBitmap;
    private Bitmap pressBitmap;

    public StarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        starSpacing = Util.dipToPixel(getContext(), 1);
        starSize = Util.dipToPixel(getContext(), 20);
        unpressBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_rating_unpress);
        halfBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_rating_half);
        pressBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.book_detail_rating_press);
        // The source rect is taken from the unpressed bitmap and used for all three bitmaps, each
        // scaled into a starSize square.
        bounds = new Rect(0, 0, unpressBitmap.getWidth(), unpressBitmap.getHeight());
        starCount = 5;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (starCount == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        // E.g. five stars at 2x density: 5*40 + 4*2 = 208px wide; padding is added only to the
        // height.
        int w = starCount * starSize + (starCount - 1) * starSpacing;
        int h = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, h);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < starCount; i++) {
            int left = i * (starSize + starSpacing);
            RectF rf = new RectF(left, getPaddingTop(), left + starSize, getPaddingTop() + starSize);
            // Stars before index fullStars are pressed, the one at index fullStars is half when
            // halfStar is set, and the rest are unpressed.
            if (fullStars > i) {
                canvas.drawBitmap(pressBitmap, bounds, rf, paint);
            } else {
                Bitmap bitmap = halfStar && fullStars == i ? halfBitmap : unpressBitmap;
                canvas.drawBitmap(bitmap, bounds, rf, paint);
            }
        }
    }

    public void setStarSize(int starSize) {
        this.starSize = starSize;
        requestLayout();
    }

    /**
     * count is the score per star, so starCount must already be set. E.g. maxRating 10 with 5
     * stars gives 2 per star; rating 7 gives 3 full stars and a rounded remainder of 1, which
     * reaches half of 2, so a half star follows; rating 6.4 rounds its remainder 0.4 to 0 and
     * shows no half star.
     */
    public void setRating(float maxRating,float rating) {
        float count = maxRating / starCount;
        this.maxRating = maxRating;
        this.rating = rating;
        fullStars = (int) (this.rating / count);
        float surplus = Math.round(this.rating - count * fullStars);
        halfStar = surplus >= count / 2;
        invalidate();
    }

    /**
     * Only stores the value; it is read by the next setRating, measure and draw.
     */
    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

}
