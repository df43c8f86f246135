/*
 * Handles a tap on a bubble that has a URL. It records in preferences that this bubble type was
 * seen, opens the URL from the current activity, stops any pending hide and hides the tapped
 * bubble.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

class BubbleClickListener implements View.OnClickListener
{
    final BubbleTip.BubbleViewHolder holder;
    final String url;

    BubbleClickListener(BubbleTip.BubbleViewHolder holder, String url)
    {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public void onClick(View view)
    {
        // Once this key is true, BubbleTip.scheduleHide may arm its timer for later bubbles of the
        // same busType.
        if (! holder.owner.isShownBefore())
        {
            SPHelperTemp.getInstance().setBoolean(holder.owner.getShownKey(), true);
        }

        PluginRely.startActivityOrFragment(APP.getCurrActivity(), url, null);

        holder.owner.cancelHide();
        holder.container.setVisibility(View.GONE);
    }
}
