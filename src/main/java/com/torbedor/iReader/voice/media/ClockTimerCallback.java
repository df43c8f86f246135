/*
 * Receives the sleep timer's events. Per-tick updates are ignored; when the timer finishes, it
 * stops voice playback and shows a toast, but only if the media player is still playing.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.app.APP;

class ClockTimerCallback implements ClockTimer.ClockTimerListener
{
    final VoicePlayController controller;

    ClockTimerCallback( VoicePlayController controller )
    {
        this.controller=controller;
    }

    @Override
    public void clockTimer( long remain )
    {
    }

    @Override
    public void clockTimerFinish( )
    {
        if( this.controller.mediaPlayer.isPlaying( ) )
        {
            this.controller.stopPlay( );
            APP.showToast( "定时结束，关闭语音朗读" );
        }
    }
}
