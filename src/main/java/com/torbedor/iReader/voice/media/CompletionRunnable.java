/*
 * Carries a player-completion event onto the media player's handler. There it stops the delay of
 * the media player's current AacPlayer and forwards completion to the media player's callback.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.aac.player.AacPlayer;

class CompletionRunnable implements Runnable
{
    final PlayerCompletionListener completionListener;

    final AacPlayer player;

    CompletionRunnable( PlayerCompletionListener completionListener,
                        AacPlayer aacPlayer )
    {
        this.completionListener=completionListener;
        this.player=aacPlayer;
    }

    @Override
    public void run( )
    {
        AacPlayer aacPlayer = this.completionListener.mediaPlayer.getPlayer( );
        if( aacPlayer != null )
        {
            aacPlayer.stopDelay( );
        }
        // Completion is forwarded only when the player that finished is not in play mode 2; the
        // delay is stopped in either case.
        if( this.player.getPlayMode( ) != 2 )
        {
            this.completionListener.mediaPlayer.callback.onCompletion( );
        }
    }
}
