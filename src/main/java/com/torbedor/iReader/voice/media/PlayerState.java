/*
 * Int codes of the player's five states; TingMediaPlayer reports each change to its callback
 * through onStateChanged.
 */
package com.torbedor.iReader.voice.media;

/**
 * States the player reports through onStateChanged / onPlayerStateChanged.
 */
public class PlayerState
{
    public static final int STATE_STOP = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;
}
