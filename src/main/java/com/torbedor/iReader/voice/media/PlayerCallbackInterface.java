package com.torbedor.iReader.voice.media;

/**
 * Events of TingMediaPlayer. Positions and durations are in seconds.
 */
public interface PlayerCallbackInterface
{
    void onBufferingProgress( int percentage );

    void onStateChanged( int playState );

    void onCompletion( );

    void onError( Exception e );

    void onPrepared( int duration );

    void onPositionChanged( int percentage, int progress, int duration );
}
