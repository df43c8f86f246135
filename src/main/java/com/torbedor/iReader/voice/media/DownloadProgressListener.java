/*
 * Turns AacPlayer download progress into a buffering percentage for the media player's callback.
 * Download-speed and wait start or stop events are received but change nothing.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.aac.player.AacPlayer;

class DownloadProgressListener implements AacPlayer.NetworkListener
{
    final TingMediaPlayer mediaPlayer;

    DownloadProgressListener( TingMediaPlayer mediaPlayer )
    {
        this.mediaPlayer=mediaPlayer;
    }

    @Override
    public void onPlayerDownloadSpeedChange( final AacPlayer aacPlayer, int speed )
    {
    }

    @Override
    public void onPlayerDownloadingData( final AacPlayer aacPlayer, int downloaded, int total )
    {
        // Multiplying before dividing keeps the integer result meaningful: 512 of 2048 gives 51200
        // / 2048 = 25.
        this.mediaPlayer.callback.onBufferingProgress( downloaded * 100 / total );
    }

    @Override
    public void onPlayerStartWaitDownloadData( final AacPlayer aacPlayer )
    {
    }

    @Override
    public void onPlayerStopWaitDownloadData( final AacPlayer aacPlayer )
    {
    }
}
