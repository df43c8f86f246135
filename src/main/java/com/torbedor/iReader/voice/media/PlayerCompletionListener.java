/*
 * As soon as AacPlayer reports the end, marks the media player completed and clears its retry
 * count. It then posts a CompletionRunnable to the media player's handler to finish the event
 * there.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.aac.player.AacPlayer;

class PlayerCompletionListener implements AacPlayer.OnCompletionListener
{
    final TingMediaPlayer mediaPlayer;

    PlayerCompletionListener( TingMediaPlayer mediaPlayer )
    {
        this.mediaPlayer=mediaPlayer;
    }

    @Override
    public void onCompletion( final AacPlayer aacPlayer )
    {
        this.mediaPlayer.completed = true;
        this.mediaPlayer.retryCount = 0;
        this.mediaPlayer.handler.post( new CompletionRunnable( this, aacPlayer ) );
    }
}
