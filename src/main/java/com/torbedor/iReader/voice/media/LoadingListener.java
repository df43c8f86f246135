/*
 * Implements the player's loading callback with an empty body, so loading events change no state.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.aac.player.AacPlayer;

class LoadingListener implements AacPlayer.OnloadingListener
{
    final TingMediaPlayer mediaPlayer;

    LoadingListener( TingMediaPlayer mediaPlayer )
    {
        this.mediaPlayer=mediaPlayer;
    }

    @Override
    public void onloading( )
    {
    }
}
