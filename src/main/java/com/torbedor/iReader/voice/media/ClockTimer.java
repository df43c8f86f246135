package com.torbedor.iReader.voice.media;

/**
 * Sleep timer of the audio player. Only its listener is named by the player's code.
 */
public class ClockTimer
{
    /**
     * clockTimer gives the time left on each tick; clockTimerFinish is called once when it runs
     * out.
     */
    public interface ClockTimerListener
    {
        void clockTimer( long remain );

        void clockTimerFinish( );
    }
}
