/*
 * Runs on the main thread with one parsed bubble reply and puts it on screen. It first clears
 * requesting and applies flushTime as the next fetch interval, even for an empty reply. It then
 * stops any pending hide, resets the close timer, builds the bubble views on first use, and starts
 * the slide.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.tools.StringUtil;

class ShowBubbleTask implements Runnable
{
    final BubbleTip owner;
    final int flushTime;
    final String title;
    final String content;
    final String url;
    final int closeTime;
    final int busType;

    ShowBubbleTask(BubbleTip owner, int flushTime, String title, String content, int closeTime, int busType, String url)
    {
        this.owner = owner;
        this.flushTime   = flushTime;
        this.title     = title;
        this.content    = content;
        this.closeTime   = closeTime;
        this.busType   = busType;
        this.url      = url;
    }

    @Override
    public void run()
    {
        if (owner.container == null)
            return ;

        owner.requesting = false;

        owner.setIntervalSeconds(flushTime);

        // prevent empty message
        if (StringUtil.isEmpty(title) && StringUtil.isEmpty(content))
            return ;

        // stop the pending hide before showing the new message
        owner.cancelHide();
        // closeTime is in seconds: 5 gives a 5000 ms hide delay, and 0 hides as soon as the timer
        // is armed.
        owner.remainingDelay = closeTime * 1000;
        // busType is set before any hide is scheduled, because scheduleHide checks the click
        // record for this type.
        owner.busType = busType;

        if (owner.primaryView == null)
        {
            owner.primaryView = owner.createBubbleView(owner.container.getContext());
            owner.container.addView(owner.primaryView);
        }

        BubbleTip.BubbleViewHolder holder = (BubbleTip.BubbleViewHolder) owner.primaryView.getTag();

        // A message already on screen is copied into the secondary bubble without its URL, so it
        // can slide out while the new one slides in.
        if (owner.primaryView.getVisibility() == View.VISIBLE)
        {
            if (owner.secondaryView == null)
            {
                owner.secondaryView = owner.createBubbleView(owner.container.getContext());
                owner.container.addView(owner.secondaryView);
            }

            BubbleTip.BubbleViewHolder sholder = (BubbleTip.BubbleViewHolder) owner.secondaryView.getTag();
            sholder.bind(holder.title, holder.content, "");
            owner.secondaryView.setVisibility(View.VISIBLE);
        }

        // primary bubble always displayed
        holder.bind(title, content, url);
        owner.primaryView.setVisibility(View.VISIBLE);

        // If a slide is already running, slideIn returns early, and the running animation's end
        // still calls scheduleHide.
        owner.slideIn();
    }
}
