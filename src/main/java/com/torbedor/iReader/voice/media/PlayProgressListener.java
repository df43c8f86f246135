/*
 * Converts AacPlayer position updates into a fraction of the total duration. It stores that
 * fraction on the media player and reports it to the callback as a whole percent, with the seconds
 * and total duration.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.aac.player.AacPlayer;
import com.torbedor.iReader.tools.LOG;

class PlayProgressListener implements AacPlayer.OnProgressListener
{
    final TingMediaPlayer mediaPlayer;

    PlayProgressListener( TingMediaPlayer mediaPlayer )
    {
        this.mediaPlayer=mediaPlayer;
    }

    @Override
    public void onPlayPositionChange( final AacPlayer aacPlayer, int position )
    {
        LOG.I( "TingMediaPlayer", "onPlayPositionChange:+" + position );
        // Skipped while the media player's play mode is 2. A zero total gives 0 instead of a
        // division; 30 of 120 seconds gives 0.25, reported as 25.
        if( this.mediaPlayer.playMode != 2 )
        {
            int totalDuration = TingMediaPlayer.getTotalDuration( aacPlayer );
            int seconds = TingMediaPlayer.toSeconds( position );
            this.mediaPlayer.progressPercent = totalDuration == 0 ? 0
                                               : seconds * 1.0F
                                                 / totalDuration;
            this.mediaPlayer.callback.onPositionChanged( ( ( int )( this.mediaPlayer.progressPercent * 100.0F ) ), seconds, totalDuration );
        }
    }
}
