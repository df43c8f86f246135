/*
 * Paints a custom background behind the children of a vertical, horizontally centered
 * LinearLayout. The background has three layers: a full-size top-to-bottom gradient with rounded
 * corners, a shadow bitmap placed a fixed distance above the bottom edge, and a translucent
 * gradient covering everything above the shadow. setupLayout runs from every constructor and
 * builds the drawables, loads the bitmap and converts sizes to pixels once. dispatchDraw then only
 * fits the bounds to the current width and height, paints the layers in order, and calls super
 * last so the children appear on top.
 */
package com.torbedor.iReader.globalDialog.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * 用于实现用户福利弹窗框中的渐变背景的LinearLayout
 *
 */

public class UserWelfareLayout extends LinearLayout {

    /**
     * Painted first over the whole view; below Jelly Bean it is a solid fill of the first color
     * instead of a gradient.
     */
    private GradientDrawable topBackground;

    private int cornerRadius;
    /**
     * The shadow is drawn at the bitmap's own pixel height (shadowHeight) but stretched to the
     * view's width.
     */
    private Bitmap shadowBitmap;
    private int shadowHeight;
    private RectF shadowRect;

    /**
     * Gap of 26dp, in pixels, between the bottom of the shadow and the bottom edge of the view.
     */
    private int bottomHeight;

    /**
     * Only the top corners of this overlay are rounded, because its bottom edge meets the shadow
     * strip.
     */
    private GradientDrawable bottomBackground;

    public UserWelfareLayout(Context context) {
        super(context);
        setupLayout();
    }

    public UserWelfareLayout(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public UserWelfareLayout(Context context,@Nullable AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserWelfareLayout(Context context,@Nullable AttributeSet attrs,int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLayout();
    }

    /**
     * Drawing happens here rather than in onDraw, so the layers are painted even when the layout
     * has no background of its own; the order of the steps sets their stacking.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // draw full background
        topBackground.setBounds(0,0,getWidth(),getHeight());
        topBackground.draw(canvas);

        // draw bottom shadow
        int top = getHeight()-shadowHeight-bottomHeight;
        shadowRect.set(0,top,getWidth(),top+shadowHeight);
        // A null source rect draws the whole bitmap scaled into shadowRect.
        canvas.drawBitmap(shadowBitmap,null,shadowRect,null);

        // draw overlay above the shadow
        bottomBackground.setBounds(0,0,getWidth(),top);
        bottomBackground.draw(canvas);

        // draw children views
        super.dispatchDraw(canvas);
    }

    private void setupLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // A 6dp radius converted to pixels and shared by both drawables.
        cornerRadius = Util.dipToPixel(6);
        int[] topColors = new int[]{Color.parseColor("#FFFBF4"),Color.parseColor("#F1D4A5")};
        topBackground = new GradientDrawable();
        topBackground.setShape(GradientDrawable.RECTANGLE);
        topBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topBackground.setCornerRadius(cornerRadius);
        // The orientation and multi-color setters are used only from Jelly Bean on; older levels
        // keep a single color.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            topBackground.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            topBackground.setColors(topColors);
        }else {
            topBackground.setColor(topColors[0]);
        }

        // The shadow strip is as tall as the loaded image, because its height is read from the
        // bitmap.
        shadowBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.user_welfare_bottom_shadow);
        shadowHeight = shadowBitmap.getHeight();
        bottomHeight = Util.dipToPixel(26);
        shadowRect = new RectF();

        // Both colors carry alpha 0x59 (about 35%), so the top gradient shows through the overlay.
        int[] bottomColors = new int[]{Color.parseColor("#59FFFFFF"),Color.parseColor("#59FFEFD5")};
        // Four x/y radius pairs in the order top-left, top-right, bottom-right, bottom-left; only
        // the first two pairs are non-zero.
        float[] bottomRadii = new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0,0,0};
        bottomBackground = new GradientDrawable();
        bottomBackground.setShape(GradientDrawable.RECTANGLE);
        bottomBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomBackground.setCornerRadii(bottomRadii);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            bottomBackground.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            bottomBackground.setColors(bottomColors);
        }else {
            bottomBackground.setColor(bottomColors[0]);
        }
    }
}
