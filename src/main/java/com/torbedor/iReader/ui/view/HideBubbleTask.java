/*
 * Posted by BubbleTip.scheduleHide for when the close time runs out. It fades out the primary
 * bubble and at once hides any secondary bubble still showing.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

class HideBubbleTask implements Runnable
{
    final BubbleTip owner;

    HideBubbleTask(BubbleTip owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.fadeOutPrimary();

        if (owner.secondaryView != null
            && owner.secondaryView.getVisibility() == View.VISIBLE)
        {
            owner.secondaryView.setVisibility(View.GONE);
        }
    }
}
