/*
 * Bridges account-switch events into voice playback. After a switch, it lets the controller's
 * ReadProgressManager close the old listening record, then posts an AccountChangeRunnable to the
 * controller's main handler. Both hooks return false.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.account.IAccountChangeCallback;

class AccountChangeListener implements IAccountChangeCallback
{
    final VoicePlayController controller;

    AccountChangeListener( VoicePlayController controller )
    {
        this.controller=controller;
    }

    @Override
    public boolean onAfterAccountChange( String oldAccount,
                                         String newAccount )
    {
        // The progress manager may be null; the reset is then skipped, but the runnable is still
        // posted.
        if( this.controller.readProgressManager != null )
        {
            this.controller.readProgressManager.resetOnAccountChange(
             oldAccount, newAccount );
        }
        this.controller.mainHandler.post( new AccountChangeRunnable( this ) );
        return false;
    }

    @Override
    public boolean onBeforeAccountChange( String oldAccount,
                                          String newAccount )
    {
        return false;
    }
}
