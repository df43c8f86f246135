/*
 * Fetches a bubble message from the server and shows it in a bottom-right overlay inside the given
 * container. fetchBubbleInfo sends a throttled request, and BubbleInfoCallback passes the reply to
 * showBubble. ShowBubbleTask then fills the primary bubble, copies any visible message into the
 * secondary bubble, and slideIn animates the swap. When the slide ends, scheduleHide arms hideTask
 * with remainingDelay; pause and resume stop and restart that timer and keep the unused time. The
 * requesting and animating flags are shared with the helper tasks and listeners and keep fetches
 * and animations from overlapping.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

public class BubbleTip
{
    private static final int MIN_INTERVAL_MS = 1000;
    private static final int DEFAULT_INTERVAL_SECONDS = 1;

    // Scheduled to hide bubble
    private Runnable hideTask = new HideBubbleTask(this);

    // fetch configuration timestamp
    private long lastRequestTime;
    /**
     * Compared against elapsedRealtime differences in fetchBubbleInfo and updated from each
     * reply's flushTime.
     */
    private int intervalMs;         // fetch interval in milli-second

    // hide timer state
    private boolean paused;
    /**
     * True only between scheduleHide posting hideTask and cancelHide removing it; cancelHide
     * subtracts elapsed time only in that window.
     */
    private boolean hidePending;
    /**
     * Start of the current countdown; cancelHide uses it to measure how much of remainingDelay has
     * passed.
     */
    private long startTime;
    /**
     * Set to closeTime * 1000 when a message is shown, and reduced by the elapsed time when
     * cancelHide stops a pending hide. If it reaches zero or below, postDelayed runs the hide
     * without delay.
     */
    int remainingDelay;           // remaining delay when resume scheduled runnable

    // bubble configuration
    private int bubbleWidth;
    /**
     * bubbleWidth and rightMargin also set the slide distance in slideIn, so changing them changes
     * the animation as well as the layout.
     */
    private int rightMargin;

    // bubble views
    View        primaryView;
    /**
     * Holds a non-clickable copy of the previous message while it slides out; it is hidden again
     * when the slide or the hide task ends.
     */
    View        secondaryView;
    /**
     * Parent of both bubbles and the handler for hideTask; when null, fetching, showing and hiding
     * are all skipped.
     */
    FrameLayout container;

    /**
     * Taken from the latest shown message; it is part of the preference key in getShownKey.
     */
    int busType;

    boolean requesting;
    /**
     * While either flag is true, fetchBubbleInfo sends nothing; animating also makes slideIn and
     * fadeOutPrimary return early.
     */
    boolean animating;

    public BubbleTip(FrameLayout container) {
        // The interval starts at one second, and a lastRequestTime of 0 lets the first fetch go
        // once elapsedRealtime has passed that interval.
        setIntervalSeconds(DEFAULT_INTERVAL_SECONDS);
        lastRequestTime = 0L;
        this.container = container;
        bubbleWidth = Util.dipToPixel(160);
        rightMargin = Util.dipToPixel(8);
    }

    // check ready state and fetch bubble info from remote
    public void fetchBubbleInfo()
    {
        long now = SystemClock.elapsedRealtime();

        if (container != null
            && ! animating
            && !  requesting
            &&    now - lastRequestTime >= intervalMs)
        {
            requesting = true;
            lastRequestTime = now;
            String url = URL.URL_BUBBLE_INFO;
            url = URL.appendURLParam(url);
            url = PluginRely.appendURLParamWithSign(url, "usr");
            
            // send request
            HttpChannel req = new HttpChannel();
            req.setOnHttpEventListener(new BubbleInfoCallback(this));
            req.getUrlString(url);
        }
    }

    /**
     * Re-arms the hide with whatever remainingDelay pause left behind, subject to the checks in
     * scheduleHide.
     */
    public void resume()
    {
        paused = false;
        scheduleHide();
    }

    public void pause()
    {
        paused = true;
        cancelHide();
    }

    void setIntervalSeconds(int seconds)
    {
        // Seconds become milliseconds and are raised to at least 1000. A flushTime of 0 or 1 gives
        // 1000 and 30 gives 30000; a product that overflows to a negative int also becomes 1000.
        int ms = seconds * 1000;
        intervalMs = ms < MIN_INTERVAL_MS? MIN_INTERVAL_MS: ms;
    }

    // Show bubble message instead of displayed one
    final void showBubble(String title,
                          String content,
                          String url,
                          int closeTime,
                          int flushTime,
                          int busType)
    {
        // Called from the HTTP callback, so the work is posted through runOnMainThread and the
        // view and flag changes happen there.
        IreaderApplication.getInstance().runOnMainThread(
            new ShowBubbleTask(this,
                               flushTime,
                               title,
                               content,
                               closeTime,
                               busType,
                               url));
    }

    // reset requesting flag
    final void resetRequesting()
    {
        IreaderApplication.getInstance().runOnMainThread(new ResetFlagTask(this));
    }

    final void slideIn()
    {
        if (animating
            ||  primaryView == null
            ||  primaryView.getVisibility() != View.VISIBLE)
            return ;

        // The slide distance is a quarter of the bubble width plus the right margin: a 160px
        // bubble with an 8px margin moves 48px.
        int translation = (int)(bubbleWidth * 0.25) + rightMargin;

        AnimatorSet set = new AnimatorSet();

        // primary bubble slides in
        ObjectAnimator inX = ObjectAnimator.ofFloat(primaryView, "translationX", translation, 0);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(primaryView, "alpha", 0, 1);

        // The primary bubble moves in from the right while fading in. The secondary moves the same
        // distance further left while fading out, and both take 300 ms.
        AnimatorSet.Builder builder = set.play(inX).with(fadeIn);

        // secondary bubble holds the previous message
        // and slides out at the same time
        if (secondaryView != null
            &&  secondaryView.getVisibility() == View.VISIBLE)
        {
            ObjectAnimator outX = ObjectAnimator.ofFloat(secondaryView, "translationX", 0, -translation);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(secondaryView, "alpha", 1, 0);
            builder.with(outX).with(fadeOut);
        }

        set.setDuration(300);
        set.addListener(new SlideInListener(this));
        set.start();
    }

    // check bubble clicked before
    final boolean isShownBefore()
    {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        return sp.getBoolean(getShownKey(), false);
    }

    /**
     * The hide timer runs only when not paused, when the primary bubble is showing, and when a
     * bubble of the current busType has been clicked before; otherwise the bubble stays until it
     * is replaced.
     */
    final void scheduleHide()
    {
        // check ready and schedule hideTask
        if (! paused
            &&  container != null
            &&  primaryView != null
            &&  primaryView.getVisibility() == View.VISIBLE
            &&  isShownBefore())
        {
            startTime = SystemClock.elapsedRealtime();
            hidePending = true;
            // A remainingDelay of zero or less makes hideTask run on the next pass of the message
            // loop.
            container.postDelayed(hideTask, remainingDelay);
        }
    }

    final void cancelHide()
    {
        if (hideTask != null && container != null)
        {
            container.removeCallbacks(hideTask);

            if (hidePending)
            {
                hidePending = false;
                long elapsed = SystemClock.elapsedRealtime() - startTime;
                // If remainingDelay is 5000 and the pause comes after 2000 ms, 3000 is left for
                // resume; if 5000 ms or more had passed, remainingDelay is left unchanged.
                if (elapsed < remainingDelay)
                    remainingDelay -= elapsed;
            }
        }
    }

    // hide primary bubble only
    final void fadeOutPrimary()
    {
        if (animating
            ||  primaryView == null
            ||  primaryView.getVisibility() != View.VISIBLE)
            return ;

        Animator anim = ObjectAnimator.ofFloat(primaryView, "alpha", 1.0f, 0.0f);
        anim.setDuration(300);
        // FadeOutListener sets the view to GONE and drops its click listener once the alpha
        // reaches zero.
        anim.addListener(new FadeOutListener(this));
        anim.start();
    }

    /**
     * Holds one bubble's two text views and the message they show. It is stored as the bubble
     * view's tag, so ShowBubbleTask can rebind it and copy the old text into the secondary bubble.
     */
    class BubbleViewHolder
    {
        // outer bubble, used by the click listener
        final BubbleTip owner = BubbleTip.this;

        TextView   titleView;
        TextView   contentView;
        View       container;
        String     title;
        String     content;
        String     url;

        public BubbleViewHolder(View v, TextView titleView, TextView contentView)
        {
            this.container      = v;
            this.titleView      = titleView;
            this.contentView    = contentView;
        }

        public void bind(String title, String content, String url)
        {
            this.title   = title;
            this.content = content;
            this.url     = url;

            if (container != null)
            {
                // A bubble is clickable only when it has a URL, so the secondary copy, which is
                // bound with an empty URL, never reacts to taps.
                if (! StringUtil.isEmpty(url))
                    container.setOnClickListener(new BubbleClickListener(this, url));
                else
                    container.setOnClickListener(null);
            }

            if (titleView != null)
            {
                // An empty title or content hides that line instead of leaving a blank row.
                if (StringUtil.isEmpty(title))
                {
                    titleView.setVisibility(View.GONE);
                }
                else
                {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            }

            if (contentView != null)
            {
                if (StringUtil.isEmpty(content))
                {
                    contentView.setVisibility(View.GONE);
                }
                else
                {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(content);
                }
            }
        }
    }

    View createBubbleView(Context context)
    {
        if (context == null)
            return null;

        int namePaddingRL = Util.dipToPixel(13);
        int height = Util.dipToPixel(44);
        int marginRight = Util.dipToPixel(16);
        int bottomTabHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.bookshelf_bottom_tab_height);
        int dividerHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.common_divider_height);
        // The bubble sits above the bottom tab bar: 16dp plus the tab height plus the divider
        // height from the bottom edge.
        int bubbleBottom = marginRight + bottomTabHeight + dividerHeight;
        int color = context.getResources().getColor(R.color.common_text_secondary);

        // Build bubble layout ex:
        // FrameLayout
        // |____ LinearLayout
        //     |____ TextView
        //     |____ TextView
        FrameLayout bubbleView = new FrameLayout(context);
        FrameLayout.LayoutParams linearParam = new FrameLayout.LayoutParams(bubbleWidth, height);
        linearParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        linearParam.rightMargin = rightMargin;
        linearParam.bottomMargin = bubbleBottom;
        bubbleView.setLayoutParams(linearParam);
        bubbleView.setPadding(namePaddingRL, 0, namePaddingRL, 0);

        // bubble background drawable
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Util.dipToPixel(22));
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setStroke(Util.dipToPixel(2), Color.parseColor("#FFF5E1C3"));

        // GradientDrawable.setColors and setOrientation need API 16, so older systems get a single
        // flat colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            int[] bgColor = new int[]{Color.parseColor("#FFFFF3E1"), Color.parseColor("#E6FFF8F4")};
            drawable.setColors(bgColor);
            drawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        }
        else
        {
            drawable.setColor(Color.parseColor("#FFFFF3E1"));
        }

        bubbleView.setBackgroundDrawable(drawable);

        LinearLayout linearView = new LinearLayout(context);
        FrameLayout.LayoutParams linearViewParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearViewParam.gravity = Gravity.CENTER;
        linearView.setLayoutParams(linearViewParam);
        bubbleView.addView(linearView);
        linearView.setOrientation(LinearLayout.VERTICAL);

        TextView headTipView = new TextView(context);
        headTipView.setTextColor(color);
        headTipView.setTextSize(12);
        headTipView.setGravity(Gravity.CENTER_HORIZONTAL);
        headTipView.setIncludeFontPadding(false);
        headTipView.setSingleLine();
        headTipView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams headTipViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headTipView.setLayoutParams(headTipViewParam);
        linearView.addView(headTipView);

        TextView footerTipView = new TextView(context);
        footerTipView.setTextColor(color);
        footerTipView.setTextSize(12);
        footerTipView.setGravity(Gravity.CENTER_HORIZONTAL);
        footerTipView.setIncludeFontPadding(false);
        footerTipView.setSingleLine();
        // When the text does not fit on one line, the title is cut at its end and the content in
        // the middle.
        footerTipView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams footerTipViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerTipView.setLayoutParams(footerTipViewParam);
        linearView.addView(footerTipView);
        BubbleViewHolder holder = new BubbleViewHolder(bubbleView, headTipView, footerTipView);
        // ShowBubbleTask reads the holder back with getTag, and the view stays hidden until a
        // message is bound.
        bubbleView.setTag(holder);
        bubbleView.setVisibility(View.GONE);

        return bubbleView;
    }

    final String getShownKey()
    {
        // The key joins the user name and busType, so the click record is kept per user and per
        // bubble type.
        return "bubbleViewClickPre_" + PluginRely.getUserName() + "_" + busType;
    }
}
