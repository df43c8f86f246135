package com.torbedor.iReader.voice.media;

/**
 * Main-thread step after an account change: the play rights belong to the old account, so
 * playback stops.
 */
class AccountChangeRunnable implements Runnable
{
    final AccountChangeListener listener;

    AccountChangeRunnable( AccountChangeListener listener )
    {
        this.listener = listener;
    }

    @Override
    public void run( )
    {
        this.listener.controller.stopPlay( );
    }
}
