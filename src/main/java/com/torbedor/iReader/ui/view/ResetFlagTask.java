/*
 * Clears BubbleTip's requesting flag on the main thread so the next fetchBubbleInfo can send a
 * request.
 */
package com.torbedor.iReader.ui.view;

class ResetFlagTask implements Runnable
{
    final BubbleTip owner;

    ResetFlagTask(BubbleTip owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.requesting = false;
    }

}
