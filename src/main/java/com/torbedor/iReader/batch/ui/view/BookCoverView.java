/*
 * Draws a book cover as stacked layers on one canvas: background, placeholder bitmap, loaded cover
 * bitmap with an optional left shadow, a radial gradient, a rank icon, a tag or voice icon, a
 * right spine strip and a bottom line. onMeasure derives the height from the width and the current
 * flags, and onLayout computes every rectangle into reused fields that the draw methods only read,
 * so drawing relies on a layout having run. One alpha value cross-fades the placeholder and cover
 * paints. setCoverImage either sets that alpha straight to 1 or starts FadeAnimation, which drives
 * it from 0 to 1.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 *
 *  封面View
 *
 */
public class BookCoverView
        extends CoverView
{
    /**
     * Fade-in length in milliseconds, passed to FadeAnimation in playFadeIn.
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * Pixel sizes computed once at class load from the plugin's application context and shared by
     * every instance.
     */
    private static int SPINE_WIDTH          = Util.dipToPixel(PluginRely.getAppContext(), 1.3f);
    private static int BOTTOM_LINE_HEIGHT   = Util.dipToPixel(PluginRely.getAppContext(), 0.2f);
    private static int TAG_PADDING_V        = Util.dipToPixel(PluginRely.getAppContext(), 1);
    private static int TAG_PADDING_H        = Util.dipToPixel(PluginRely.getAppContext(), 3);
    private static int TAG_MARGIN           = Util.dipToPixel(PluginRely.getAppContext(), 4);
    private static int VOICE_ICON_SIZE      = Util.dipToPixel(PluginRely.getAppContext(), 20);

    /**
     * Shadow insets in pixels; layoutElements shrinks coverRect by these whenever a background
     * drawable is set.
     */
    private static int SHADOW_R   = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_r);
    private static int SHADOW_LR  = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);
    private static int SHADOW_T   = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_top);
    private static int SHADOW_B   = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);

    /**
     * In playing and paused modes the voice icon replaces the text tag; playing mode also makes
     * onMeasure pick a square height unless the view is wide.
     */
    public static final int MODE_DEFAULT    = 0;
    public static final int MODE_PLAYING    = 1;
    public static final int MODE_PAUSED     = 2;

    private int mode = MODE_DEFAULT;
    private boolean tagEnabled = true;                      /* 是否显示Tag */

    private Bitmap coverImage;
    private Bitmap placeholderBitmap;
    private RectF coverRect;
    private RectF imageRect;
    private Paint coverPaint;
    private Paint placeholderPaint;
    /**
     * Cross-fade position: 0 shows only the placeholder, 1 shows only the cover image (see
     * setCoverAlpha).
     */
    private float alpha;
    private FadeAnimation fadeAnimation;

    /**
     * When false, neither the placeholder nor the gradient is drawn.
     */
    private boolean showCover = true;
    private boolean hasLeftShadow;
    private boolean hasRightSpine;
    private boolean hasFooter;
    private boolean hasBottomLine;

    private Resources resources;
    private Rect bounds;
    private Drawable background;
    private RectF leftShadowRect;

    private Bitmap leftShadowBitmap;
    private int rankWidth;
    private int rankHeight;
    private int rankMarginRight;

    private Rect rankRect;
    private Drawable rankDrawable;
    private RectF bottomLineRect;
    private RectF rightSpineRect;

    private RectF footerRect;

    private boolean hasShadow = true;
    private Paint bottomLinePaint;
    private Paint spinePaint;
    /**
     * Gradient geometry, recomputed by layoutElements from coverRect's size on each layout.
     */
    float gradientCenterX;
    float gradientCenterY;
    float gradientRadius;
    int gradientStartColor;
    int gradientEndColor;
    private RadialGradient radialGradient;
    private Paint gradientPaint;

    private String tagText;
    private Paint tagTextPaint;
    private int tagTextY;
    private int tagTextX;
    private Drawable tagBackground;
    private Rect tagRect;

    private Drawable voiceDrawable;

    private boolean wide = false;

    /**
     * When true, onDetachedFromWindow cancels a running fade, which jumps alpha to 1.
     */
    boolean cancelOnDetach = false;

    public BookCoverView(Context context)
    {
        this(context, null);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTagEnabled(boolean enabled)
    {
        tagEnabled = enabled;
        invalidate();
    }

    /**
     * Creates the paints, drawables and reusable rectangles once; layoutElements fills the
     * rectangles and the draw methods read them.
     */
    private void init()
    {
        resources   = getResources();
        coverPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        placeholderPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint       = new Paint(Paint.ANTI_ALIAS_FLAG);
        spinePaint          = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagTextPaint        = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagTextPaint.setTextSize(Util.dipToPixel(getContext(), 10));
        tagTextPaint.setColor(resources.getColor(R.color.item_book_tv_tag_operation_color));
        tagBackground  = createRoundedDrawable(0,
                resources.getColor(R.color.transparent),
                resources.getDimensionPixelSize(R.dimen.round_corner_radius_2),
                Color.parseColor("#CCE8554D")
        );

        // A null result leaves placeholderBitmap null, and drawPlaceholder then skips it until
        // setCoverDrawable or setCoverBitmap supplies one.
        BitmapDrawable defaultCoverBtd = (BitmapDrawable)getResources().getDrawable(R.drawable.cover_default);
        if (defaultCoverBtd != null) {
            placeholderBitmap = defaultCoverBtd.getBitmap();
        }

        BitmapDrawable leftShadowBtd = (BitmapDrawable)getResources().getDrawable(R.drawable.book_left_shadow);
        if (leftShadowBtd != null) {
            leftShadowBitmap = leftShadowBtd.getBitmap();
        }

        background = getResources().getDrawable(R.drawable.base_shadow_bg);

        voiceDrawable     = getResources().getDrawable(R.drawable.cover_voice);
        bottomLinePaint.setColor(resources.getColor(R.color.color_book_bottom_line));
        spinePaint.setColor(resources.getColor(R.color.color_book_bottom_shadow));
        bounds          = new Rect();
        coverRect       = new RectF();
        imageRect       = new RectF();
        rightSpineRect  = new RectF();
        leftShadowRect  = new RectF();
        footerRect      = new RectF();
        bottomLineRect  = new RectF();
        tagRect         = new Rect();
        rankRect        = new Rect();

        gradientStartColor = resources.getColor(R.color.item_book_cover_gradient_start_color);
        gradientEndColor   = resources.getColor(R.color.item_book_cover_gradient_end_color);

        rankWidth           = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_width);
        rankHeight          = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_height);
        rankMarginRight     = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_right_margin);
    }

    /**
     * Width is always taken from the spec; height is derived from width unless the parent fixes it
     * exactly and the mode is not playing. Example with width 300: no footer and shadow gives
     * 300*1240/920 = 404, no shadow divides by 860 giving 432, footer gives 240*1240/920 = 323,
     * wide gives 383.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int mw = MeasureSpec.getMode(widthMeasureSpec);
        int mh = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mh != MeasureSpec.EXACTLY || mode == MODE_PLAYING)
        {
            if(wide){
                height = width * 1240 / 970;
            }else if (hasFooter)
            {
                height = width * 4 / 5 * 1240 / (hasShadow ? 920 : (1240 - 380));
            }
            else
            {
                height = width * 1240 / (hasShadow ? 920 : (1240 - 380));
            }

            // The playing-mode square overrides the footer and shadow ratios, but wide still takes
            // precedence.
            if(!wide && mode == MODE_PLAYING){
                height = width;
            }
        }


        setMeasuredDimension(width, height);
    }

    public void setWide(boolean wide){
        this.wide = wide;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        int w = getWidth();
        int h = getHeight();
        layoutElements(w, h);
    }

    public void setHasShadow(boolean hasShadow){
        this.hasShadow = hasShadow;
        requestLayout();
    }

    /**
     * coverRect is settled first and every other rectangle derives from it, so the spine
     * subtraction has to happen before the footer, shadow, line, image and gradient values are
     * computed.
     */
    private void layoutElements(int w, int h)
    {
        bounds.set(0, 0, w, h);
        if (background != null)
        {
            // The right inset applies only when hasShadow is set, so without a shadow the cover
            // reaches the right edge.
            coverRect.set(bounds.left + SHADOW_LR,
                    bounds.top + SHADOW_T,
                    bounds.right - (hasShadow ? SHADOW_R : 0),
                    bounds.bottom - SHADOW_B);
        }
        else
        {
            coverRect.set(bounds);
        }

        if (hasFooter)
        {
        }
        if (hasRightSpine)
        {
            // Narrowing coverRect here makes rightSpineRect below occupy the last SPINE_WIDTH
            // pixels of the narrowed cover rather than extend past it.
            coverRect.right -= SPINE_WIDTH;
        }

        if (hasFooter)
        {
            // The footer top uses the absolute bottom coordinate: with coverRect.bottom at 380 the
            // footer spans from 320 to 380.
            footerRect.set(coverRect.left,
                    coverRect.bottom * 16f / 19f,
                    coverRect.right,
                    coverRect.bottom);
        }

        if (hasLeftShadow)
        {
            // The left shadow covers the leftmost tenth of the cover's width over its full height.
            leftShadowRect.set(coverRect.left,
                    coverRect.top,
                    coverRect.left + coverRect.width() / 10f,
                    coverRect.bottom
            );
        }

        if (hasRightSpine)
        {
            rightSpineRect.set(coverRect.right - SPINE_WIDTH, coverRect.top, coverRect.right, coverRect.bottom);
        }

        if (hasBottomLine)
        {
            bottomLineRect.set(coverRect.left, coverRect.bottom - BOTTOM_LINE_HEIGHT, coverRect.right, coverRect.bottom);
        }

        // The placeholder box is 15/23 of the cover's width and 20/31 of its height, centered; a
        // 230x310 cover gives a 150x200 box. Integer halving drops a pixel when the size is odd.
        int iw = (int)(coverRect.width() * 15f / 23f);
        int ih = (int)(coverRect.height() * 20f / 31f);

        imageRect.set(coverRect.centerX() - iw / 2,
                coverRect.centerY() - ih / 2,
                coverRect.centerX() + iw / 2,
                coverRect.centerY() + ih / 2
        );

        // The radius is the distance from the gradient center to the point (width, height), so the
        // gradient reaches the bottom-right corner. Example: 200x300 gives center (60, 55) and
        // radius sqrt(140² + 245²) ≈ 282.
        gradientCenterX = coverRect.width() * 0.3f;
        gradientCenterY = coverRect.width() * 0.275f;
        gradientRadius = (float)Math.sqrt(
                (coverRect.width() - gradientCenterX) * (coverRect.width() - gradientCenterX) +
                        (coverRect.height() - gradientCenterY) * (coverRect.height() - gradientCenterY)
        );
    }

    /**
     * Order sets stacking: the placeholder sits under the cover so the cross-fade works, the
     * gradient tints the cover, icons and tag sit above the gradient, and spine and bottom line
     * are painted last.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        drawBackground(canvas);
        drawPlaceholder(canvas);
        drawCover(canvas);
        drawGradient(canvas);
        drawRankIcon(canvas);
        drawTag(canvas);
        drawOverlay(canvas);
        drawRightSpine(canvas);
        drawBottomLine(canvas);
    }

    private void drawBackground(Canvas canvas)
    {
        if (background != null)
        {
            // The background spans the full view bounds, so it shows in the shadow insets around
            // coverRect.
            background.setBounds(bounds);
            background.draw(canvas);
        }
    }

    @Override
    public void setBackground(Drawable background)
    {
        this.background = background;
        invalidate();
    }

    private void drawPlaceholder(Canvas canvas) {
        // Skipped once alpha is exactly 1; it draws into the smaller imageRect, not the whole
        // cover.
        if (placeholderBitmap != null && alpha != 1f && showCover)
        {
            canvas.drawBitmap(placeholderBitmap, null, imageRect, placeholderPaint);
        }
    }

    private void drawCover(Canvas canvas)
    {
        if (coverImage != null)
        {
            // The cover is scaled to fill coverRect; the left shadow is drawn only when a cover
            // bitmap exists.
            canvas.drawBitmap(coverImage, null, coverRect, coverPaint);
            drawLeftShadow(canvas);
        }
    }

    private void drawGradient(Canvas canvas) {
        if (showCover && gradientRadius > 0) {
            // The shader is built on the first draw that finds a positive radius, then kept on
            // gradientPaint and reused on later draws.
            if(radialGradient == null){
                RadialGradient radialGradient = new RadialGradient(gradientCenterX, gradientCenterY, gradientRadius, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
                this.radialGradient = radialGradient;
                gradientPaint.setShader(radialGradient);
            }

            canvas.drawRect(coverRect, gradientPaint);

        }
    }

    private void drawRankIcon(Canvas canvas) {
        if(rankDrawable != null){
            // Anchors the rank icon to the cover's top edge, rankMarginRight pixels in from its
            // right edge.
            rankRect.set((int)(coverRect.right - rankMarginRight - rankWidth), (int)coverRect.top, (int)(coverRect.right - rankMarginRight), (int)(coverRect.top + rankHeight));
            rankDrawable.setBounds(rankRect);
            rankDrawable.draw(canvas);
        }
    }

    private void drawTag(Canvas canvas) {
        // When tags are disabled in playing or paused mode, control falls through to the text-tag
        // branch below.
        if((mode == MODE_PAUSED || mode == MODE_PLAYING) && tagEnabled){
            // 语音图标
            voiceDrawable.setBounds((int) (coverRect.left + TAG_MARGIN),(int) (coverRect.bottom - TAG_MARGIN - VOICE_ICON_SIZE),
                    (int) (coverRect.left + TAG_MARGIN + VOICE_ICON_SIZE), (int) (coverRect.bottom - TAG_MARGIN));
            voiceDrawable.draw(canvas);
        }
        else{
            if(!TextUtils.isEmpty(tagText)){
                // The tag box is the font's ascent-to-descent height plus vertical padding, and
                // the measured text width plus horizontal padding, placed at the cover's
                // bottom-left corner inside TAG_MARGIN.
                int th = TAG_PADDING_V * 2 + (int)(tagTextPaint.getFontMetrics().descent - tagTextPaint.getFontMetrics().ascent);
                int tw = TAG_PADDING_H * 2 + (int)tagTextPaint.measureText(tagText);
                tagRect.set(
                        (int) (coverRect.left + TAG_MARGIN),
                        (int) (coverRect.bottom - TAG_MARGIN - th),
                        (int) (tw + (coverRect.left + TAG_MARGIN)),
                        (int) (coverRect.bottom - TAG_MARGIN)
                );
                // Centers the text vertically by shifting the baseline by half the sum of the
                // font's top and bottom metrics; with top -12 and bottom 3 the baseline lands 4.5
                // pixels below the box center.
                tagTextY = (int)(tagRect.centerY() - (tagTextPaint.getFontMetrics().top + tagTextPaint.getFontMetrics().bottom) / 2f);
                tagTextX = tagRect.centerX() - (int)tagTextPaint.measureText(tagText) / 2;
                tagBackground.setBounds(tagRect);
                tagBackground.draw(canvas);
                canvas.drawText(tagText, tagTextX, tagTextY, tagTextPaint);
            }
        }

    }

    /**
     * Keeps showCover true.
     */
    public void setDecorations(boolean hasLeftShadow, boolean hasRightSpine, boolean hasFooter, boolean hasBottomLine)
    {
        setDecorations(hasLeftShadow, hasRightSpine, hasFooter, hasBottomLine, true);
    }

    /**
     * Only invalidates; the rectangles for these decorations are computed in layoutElements, so
     * changed flags take effect in the geometry at the next layout pass.
     */
    public void setDecorations(boolean hasLeftShadow, boolean hasRightSpine, boolean hasFooter, boolean hasBottomLine, boolean showCover)
    {
        this.hasLeftShadow = hasLeftShadow;
        this.hasRightSpine = hasRightSpine;
        this.hasFooter = hasFooter;
        this.hasBottomLine = hasBottomLine;
        this.showCover = showCover;
        invalidate();
    }

    private void drawLeftShadow(Canvas canvas)
    {
        if (hasLeftShadow)
        {
            if(leftShadowBitmap != null){
                canvas.drawBitmap(leftShadowBitmap, null, leftShadowRect, null);
            }
        }
    }

    private void drawRightSpine(Canvas canvas)
    {
        if (hasRightSpine)
        {
            canvas.drawRect(rightSpineRect, spinePaint);
        }
    }

    private void drawBottomLine(Canvas canvas)
    {
        if (hasBottomLine)
        {
            canvas.drawRect(bottomLineRect, bottomLinePaint);
        }
    }

    private void drawOverlay(Canvas canvas)
    {
    }

    @Override
    public void setCoverDrawable(BitmapDrawable drawable)
    {
        // Replaces the placeholder, not the cover image; null removes the placeholder layer.
        if(drawable != null){
            placeholderBitmap = drawable.getBitmap();
        }else{
            this.placeholderBitmap = null;
        }
        invalidate();
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap) {
        // Also sets the placeholder layer, not the cover image.
        placeholderBitmap = bitmap;
        invalidate();
    }

    @Override
    public void setCoverImageStatic(Bitmap bitmap)
    {
        setCoverImage(bitmap, false);
    }

    @Override
    public void setCoverImage(Bitmap bitmap, boolean anim)
    {
        this.coverImage = bitmap;
        if(anim)
        {
            playFadeIn();
        }
        else
        {
            setCoverAlpha(1f);
            invalidate();
        }
    }

    public void setTag(boolean hasTag, String text)
    {
        // Empty text counts as no tag; a null tagText makes drawTag skip the text tag.
        if (hasTag && !TextUtils.isEmpty(text))
        {
            this.tagText = text;
        }
        else
        {
            this.tagText = null;
        }
        invalidate();
    }

    /**
     * getRankDrawable maps the id to an icon; hasRank false removes the icon.
     */
    public void setRankIcon(boolean hasRank, int rankId){
        if(hasRank){
            rankDrawable = getRankDrawable(rankId);
        }else{
            rankDrawable = null;
        }
        invalidate();
    }

    @Override
    public void reset()
    {
        this.coverImage = null;
        this.rankDrawable = null;
        this.tagText = null;

        clearAnimation();
        setCoverAlpha(0f);
    }

    /**
     * Placeholder and cover alphas always add up to about 255: alpha 0.4 gives the placeholder 153
     * and the cover 102.
     */
    private void setCoverAlpha(float alpha)
    {
        this.alpha = alpha;
        placeholderPaint.setAlpha((int)((1 - alpha) * 255));
        coverPaint.setAlpha((int)(alpha * 255));
        invalidate();
    }

    /**
     * FadeAnimation.cancel sets alpha to 1 before the reference is dropped.
     */
    public void cancelAnimation() {
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
    }

    /**
     * Cancels any earlier fade first so two animations never write alpha at once.
     */
    public void playFadeIn()
    {
        cancelAnimation();
        fadeAnimation = new FadeAnimation();
        fadeAnimation.setDuration(ANIMATION_DURATION);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(fadeAnimation);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if(cancelOnDetach)
        {
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }
        }
    }

    @Override
    public void requestLayout()
    {
    }

    /**
     * forceLayout only marks the view for re-measuring, so the playing-mode height rule in
     * onMeasure applies on the next layout pass.
     */
    public void setMode(int mode){
        this.mode = mode;
        forceLayout();
    }

    /**
     * SRC_ATOP tints only the pixels the cover and placeholder bitmaps draw; the gradient, tag and
     * decorations keep their colors.
     */
    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        if (pressed)
        {
            coverPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
            placeholderPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
        }
        else
        {
            coverPaint.setColorFilter(null);
            placeholderPaint.setColorFilter(null);
        }
        invalidate();
    }

    /**
     * Uses animation time only to drive setCoverAlpha; it changes nothing in the Transformation.
     */
    protected class FadeAnimation extends Animation
    {
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
            // Attached on each initialize, so the listener is set before the animation starts
            // running.
            setAnimationListener(new FadeAnimationListener(this));
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime runs from 0 to 1 through the accelerate-decelerate curve, so the
            // cover fades in slowly, speeds up, then slows.
            setCoverAlpha(interpolatedTime);
        }

        @Override
        public void cancel()
        {
            super.cancel();
            // A cancelled fade ends with the cover fully shown instead of half-blended.
            setCoverAlpha(1f);
        }
    }

    public Bitmap getCoverImage(){
        return coverImage;
    }

    /**
     * init calls this with stroke width 0, so the tag background is a filled rounded rectangle.
     */
    public Drawable createRoundedDrawable(int strokeWidth, int strokeColor, float cornerRadius, int backgroundColor)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(backgroundColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * Ranks 1 to 3 get their own icons; any other value falls back to the rank-1 icon.
     */
    public Drawable getRankDrawable(int rank){
        Drawable rankDrawable = null;
        switch (rank){
            case 1:
                rankDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);
                break;

            case 2:
                rankDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_2);
                break;

            case 3:
                rankDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_3);
                break;
            default:
                rankDrawable = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);
                break;
        }
        return rankDrawable;
    }
}
