/*
 * Image view that paints a base drawable stretched over its clip bounds and, while selected, a
 * selection drawable on top of it. The base comes either from an image resource id or from a color
 * value. An image whose bitmap carries a chunk is loaded as a nine-patch. setCover loads or drops
 * the selection drawable and requests a redraw.
 */
package com.torbedor.iReader.ui.extension.pop.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;

@SuppressLint("ViewConstructor")
public class GalleryDrawableItem extends ImageView {
    private Drawable mDrawable;
    // 被选中时的图片
    private Drawable mSelectedDrawable;
    /**
     * -1 means there is no selection drawable, and setCover then never sets one.
     */
    protected int mSelectBGId = -1;
    private Paint mPaint;
    private int mRectColor;

    public GalleryDrawableItem(Context context, int drawableId, int selectBGId) {
        super(context);
        mSelectBGId = selectBGId;
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.transparent));
        mPaint.setStyle(Paint.Style.STROKE);
        initImage(drawableId);
        mRectColor = Color.TRANSPARENT;
    }

    /**
     * Here drawableId is read as a color value, not a resource id.
     */
    public GalleryDrawableItem(Context context, int drawableId, int selectBGId, boolean needScale) {
        super(context);
        mSelectBGId = selectBGId;
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.transparent));
        mPaint.setStyle(Paint.Style.STROKE);
        initColor(drawableId);
        mRectColor = Color.TRANSPARENT;
    }

    public void setRectColor(int color) {
        mRectColor = color;
        mPaint.setColor(mRectColor);
        // Alpha is forced to 100 of 255 after the color is set, overriding any alpha the color
        // carried.
        mPaint.setAlpha(100);
    }

    public void initColor(int drawableId) {
        // A value of 0 leaves mDrawable unchanged, so a fully transparent color draws no base
        // layer.
        if (drawableId != 0) {
            ColorDrawable colorDrawable = new ColorDrawable(drawableId);
            mDrawable = colorDrawable;
        }
    }

    public void initImage(int drawableId) {
        if (drawableId != -1) {
            Bitmap b = VolleyLoader.getInstance().get(APP.getAppContext(), drawableId);
            // A non-null chunk marks a compiled nine-patch, which keeps its borders fixed while
            // stretching.
            byte[] chunk = b.getNinePatchChunk();
            if (chunk != null) {
                NinePatchDrawable np = new NinePatchDrawable(b, chunk, new Rect(), "XML 9-patch");
                mDrawable = np;
            } else {
                BitmapDrawable bd = new BitmapDrawable(b);
                mDrawable = bd;
            }
        }
    }

    public void setCover(boolean isSelected) {
        if (isSelected) {
            // Loaded once per selection and then cached; the theme lookup is tried before the
            // plain resource. Deselecting clears the cache, so the next selection reloads it.
            if (mSelectedDrawable == null && mSelectBGId != -1) {
                mSelectedDrawable = APP.mITheme.theme(mSelectBGId);
                if (mSelectedDrawable == null)
                    mSelectedDrawable = getResources().getDrawable(mSelectBGId);
            }
        } else {
            mSelectedDrawable = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base and selection layers are drawn after the view's own content, with the selection
        // layer last so it covers the base.
        super.onDraw(canvas);
        Rect rect = canvas.getClipBounds();
        if (mDrawable != null) {
            mDrawable.setBounds(rect);
            mDrawable.draw(canvas);
        }

        // 选中时绘制选中图片
        if (mSelectedDrawable != null) {
            mSelectedDrawable.setBounds(rect);
            mSelectedDrawable.draw(canvas);
        }
    }
}
