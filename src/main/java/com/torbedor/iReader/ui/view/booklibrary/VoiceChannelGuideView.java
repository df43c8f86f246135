/*
 * Shows a guide bubble under a small arrow, with white text saying the book store has a free
 * channel, and plays a two-step animation once laid out. initView adds the arrow as child 0 and
 * the text bubble as child 1; onMeasure and onLayout rely on that order, stacking the bubble below
 * the arrow and placing the arrow near the bubble's right edge. Layout starts an AnimatorSet that
 * runs a scale animator and then a radius animator, both reporting to listeners given this view;
 * stopAnimation cancels it and runs when the view is detached. The inner VoiceIconView draws a
 * speaker scaled by setScale and a wave bitmap revealed through a circle sized by setRadius.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * 书城页 免费频道的气泡
 */

public class VoiceChannelGuideView extends LinearLayout {

    private RelativeLayout bubbleLayout;
    private TextView       guideText;
    private ImageView      arrowView;
    /**
     * Built in initView and started from onLayout; set to null when cancelled while running, after
     * which no layout starts it again.
     */
    private AnimatorSet animatorSet;
    private int gap;
    private static int ANIMATION_DURATION = 1000;

    public VoiceChannelGuideView(Context context) {
        this(context, null);
    }

    public VoiceChannelGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceChannelGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Lets children draw beyond their own bounds and into this view's padding.
        setClipChildren(false);
        setClipToPadding(false);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Arrow is 9x5dp, the bubble has 8dp padding on every side and gap starts at 6dp; at 2x
        // density these are 18x10, 16 and 12 px.
        int triangleW = Util.dipToPixel(context, 9);
        int triangleH = Util.dipToPixel(context, 5);
        int padding = Util.dipToPixel(context, 8);
        int gap = Util.dipToPixel(context, 6);
        arrowView = new ImageView(context);
        arrowView.setImageBitmap(
                VolleyLoader.getInstance().get(context, R.drawable.guide_voice_channel_arrow));
        LayoutParams lp = new LayoutParams(triangleW, triangleH);
        this.gap = gap;
        addView(arrowView, lp);
        bubbleLayout = new RelativeLayout(context);
        bubbleLayout.setBackgroundResource(R.drawable.guide_voice_channel_bg);
        bubbleLayout.setPadding(padding, padding, padding, padding);
        addView(bubbleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        guideText = new TextView(context);
        guideText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        guideText.setLineSpacing(0, 1.3f);
        guideText.setIncludeFontPadding(true);
        // The font tag colours the text white; Html.fromHtml turns it into styled text.
        String textHtml = getGuideText();
        guideText.setText(Html.fromHtml(textHtml));
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleLayout.addView(guideText, llp);

        animatorSet = new AnimatorSet();
        // Runs from 0 to 1 over 1000ms; the anticipate-overshoot interpolator dips below 0 at the
        // start and passes 1 before settling.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.setDuration(ANIMATION_DURATION);
        scaleAnimator.setInterpolator(new AnticipateOvershootInterpolator());
        scaleAnimator.addUpdateListener(new PulseScaleListener(this));

        ValueAnimator radiusAnimator = ValueAnimator.ofFloat(0.7f, 1f);
        radiusAnimator.setDuration(ANIMATION_DURATION / 3);
        radiusAnimator.setInterpolator(new LinearInterpolator());
        radiusAnimator.addUpdateListener(new PulseRadiusListener(this));
        // The radius step, 333ms by integer division and linear from 0.7 to 1, starts only after
        // the scale step ends, so the set lasts about 1333ms.
        animatorSet.play(radiusAnimator).after(scaleAnimator);
    }


    public void setGap(int gap) {
        this.gap = gap;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = 0;
        int maxH = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets at most the width offered to this view and the parent's height spec
            // unchanged; the width is the widest child.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), heightMeasureSpec);
            maxW = Math.max(maxW, getChildAt(i).getMeasuredWidth());
        }
        //重新测量并累加子view的高度
        for (int i = 0; i < getChildCount(); i++) {
            // E.g. an 18x10 arrow over a 200x60 bubble measures 200x70.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), heightMeasureSpec);
            maxH += getChildAt(i).getMeasuredHeight();
        }
        setMeasuredDimension(maxW, maxH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Placing the arrow needs child 1, the bubble, to be present for its measured width.
            if (i == 0) {
                // The arrow's left edge sits 17dp inside the bubble's right edge. E.g. a 200px
                // bubble at 2x density puts it at 166.
                int arrowLeft = getChildAt(1).getMeasuredWidth() - Util.dipToPixel(getContext(), 17);
                child.layout(arrowLeft, 0, arrowLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            } else {
                // The bubble sits at the left edge directly under the arrow, starting at the
                // arrow's height.
                child.layout(0, getChildAt(0).getMeasuredHeight(), child.getMeasuredWidth(), getChildAt(0).getMeasuredHeight() + child.getMeasuredHeight());
            }
        }
        // onLayout runs on every layout pass; a running set is left alone, but a set that has
        // finished is started again on the next pass.
        if (animatorSet != null && !animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    private String getGuideText() {
        //书城里有「免费」频道哦～
        return "<font color=\"#ffffff\">" + "书城里有「免费」频道哦～" + "</font>";
    }

    /**
     * Draws a speaker at the bottom left and a sound-wave bitmap at the top right, each frame
     * laying out the rects from the current size and drawing the wave before the speaker so the
     * speaker lands on top.
     */
    private class VoiceIconView extends View {

        private Bitmap speakerBitmap;
        private Bitmap voiceBitmap;
        private Rect   speakerRect;
        private Rect   voiceRect;
        private Rect   bounds;
        private Path clipPath;
        private float scale;
        private float radius;
        /**
         * Pixel sizes from the app context's density: speaker 20x19dp, wave 10x20dp.
         */
        private final int speakerWidth  = Util.dipToPixel(PluginRely.getAppContext(), 20);
        private final int speakerHeight = Util.dipToPixel(PluginRely.getAppContext(), 19);
        private final int voiceWidth    = Util.dipToPixel(PluginRely.getAppContext(), 10);
        private final int voiceHeight   = Util.dipToPixel(PluginRely.getAppContext(), 20);

        public VoiceIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);
        }

        public VoiceIconView(Context context) {
            this(context, null);
        }

        public VoiceIconView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        private void initView(Context context) {
            speakerBitmap = VolleyLoader.getInstance().get(context, R.drawable.guide_voice_channel_speaker);
            voiceBitmap = VolleyLoader.getInstance().get(context, R.drawable.guide_voice_channel_voice);
            clipPath = new Path();
            bounds = new Rect();
            speakerRect = new Rect();
            voiceRect = new Rect();
            // Software rendering keeps Canvas.clipPath working on API levels whose hardware
            // renderer lacks path clipping.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            layoutRects(canvas);
            drawVoiceWave(canvas);
            drawSpeaker(canvas);
        }

        private void layoutRects(Canvas canvas) {
            //     voiceBitmap
            //     -------------------
            //     |                 |
            //     |                 |
            //     -------------------
            // speakerBitmap  |
            //---------------
            //布局从speaker的底部对齐
            bounds.set(0, 0, getWidth(), getHeight());
            // Example at 2x density in a 90x60 view: speaker 40x38 at (0,22)-(40,60), wave 20x40
            // at (70,0)-(90,40).
            speakerRect.set(bounds.left, bounds.bottom - speakerHeight, bounds.left + speakerWidth, bounds.bottom);
            voiceRect.set(bounds.right - voiceWidth, bounds.top, bounds.right, bounds.top + voiceHeight);
        }

        //画喇叭图片
        private void drawSpeaker(Canvas canvas) {
            canvas.save();
            // scale starts at 0, so the speaker is invisible until setScale is called; it grows
            // around its own centre.
            canvas.scale(scale, scale, speakerRect.centerX(), speakerRect.centerY());
            canvas.drawBitmap(speakerBitmap, null, speakerRect, null);
            canvas.restore();
        }

        private void drawVoiceWave(Canvas canvas) {
            canvas.save();
            clipPath.reset();
            canvas.clipPath(clipPath);
            // The radius is radius times the view width plus a third of the width by integer
            // division; e.g. width 90 and radius 0.7 give 63 + 30 = 93.
            clipPath.addCircle(speakerRect.centerX(), speakerRect.centerY(), radius * bounds.width() + (bounds.width() / 3), Path.Direction.CCW);
            // REPLACE makes this circle the only clip, so just the part of the wave bitmap inside
            // it is drawn, and a larger radius shows more of it.
            canvas.clipPath(clipPath, Region.Op.REPLACE);
            canvas.drawBitmap(voiceBitmap, null, voiceRect, null);
            canvas.restore();
        }

        public void setScale(float scale) {
            this.scale = scale;
            invalidate();
        }

        public void setRadius(float radius) {
            this.radius = radius;
            invalidate();
        }
    }

    /**
     * Clears any view animation and cancels the set if it is running; the set is dropped only in
     * that case.
     */
    public void stopAnimation() {
        clearAnimation();
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation when the view leaves the window so the animators no longer drive it.
        stopAnimation();
    }
}
