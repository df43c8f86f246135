/*
 * Owns at most one AacPlayer at a time. play releases the old one, builds a fresh player with the
 * current playMode and listeners, reports PREPARING, opens the path, reports the duration through
 * onPrepared, then seeks and starts. pause, resume, stop and seekTo act only in the states they
 * check, and each reports its change to the callback. Times cross this class in seconds and reach
 * AacPlayer in milliseconds. release drops the player, so every later call sees none until the
 * next play.
 */
package com.torbedor.iReader.voice.media;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.aac.player.AacPlayer;

/**
 * Wraps AacPlayer for the controller: opens a chapter's audio, reports its events to the
 * PlayerCallbackInterface in seconds, and remembers the play type (0 whole audio, 1 free preview).
 */
public class TingMediaPlayer
{
    final PlayerCallbackInterface callback;

    final Handler handler;

    private AacPlayer player;

    /**
     * Read only when play builds a player, so a change applies from the next opened audio.
     */
    int playMode;

    private int playType;

    float progressPercent;

    boolean completed;

    int retryCount;

    public TingMediaPlayer( PlayerCallbackInterface callback )
    {
        this.callback = callback;
        this.handler = new Handler( Looper.getMainLooper( ) );
    }

    /**
     * Integer division drops the remainder: 90500 ms gives 90.
     */
    public static int toSeconds( int millis )
    {
        return millis / 1000;
    }

    public static int getTotalDuration( AacPlayer aacPlayer )
    {
        // No player gives 0.
        return aacPlayer == null ? 0 : toSeconds( aacPlayer.getDuration( ) );
    }

    public AacPlayer getPlayer( )
    {
        return this.player;
    }

    public int getPlayType( )
    {
        return this.playType;
    }

    public void setPlayType( int playType )
    {
        this.playType = playType;
    }

    /**
     * Opens the audio at path and starts it at position (seconds).
     */
    public void play( String path, int position )
    {
        release( );
        // These per-audio fields start fresh for each opened path.
        this.completed = false;
        this.progressPercent = 0;
        this.player = new AacPlayer( );
        this.player.setPlayMode( this.playMode );
        this.player.setOnCompletionListener( new PlayerCompletionListener( this ) );
        this.player.setOnErrorListener( new PlayerErrorListener( this ) );
        this.player.setOnProgressListener( new PlayProgressListener( this ) );
        this.player.setOnloadingListener( new LoadingListener( this ) );
        this.player.setNetworkListener( new DownloadProgressListener( this ) );
        this.callback.onStateChanged( PlayerState.STATE_PREPARING );
        // When open fails, nothing more is reported here and the player is not started.
        if( !this.player.open( path ) )
        {
            return;
        }
        this.callback.onPrepared( getTotalDuration( this.player ) );
        // Position 0 starts from the beginning without a seek; 90 seeks to 90000 ms.
        if( position > 0 )
        {
            this.player.seekTo( position * 1000 );
        }
        this.player.start( );
        this.callback.onStateChanged( PlayerState.STATE_PLAYING );
    }

    public boolean isPlaying( )
    {
        return this.player != null && this.player.isPlaying( );
    }

    public boolean isPrepared( )
    {
        return this.player != null && this.player.isPrepared( );
    }

    public void pause( )
    {
        // Only a playing player is paused, so a repeated pause sends no second PAUSE.
        if( isPlaying( ) )
        {
            this.player.pause( );
            this.callback.onStateChanged( PlayerState.STATE_PAUSE );
        }
    }

    public void resume( )
    {
        // Resumes only a prepared player that is not already playing.
        if( isPrepared( ) && !this.player.isPlaying( ) )
        {
            this.player.start( );
            this.callback.onStateChanged( PlayerState.STATE_PLAYING );
        }
    }

    public void stop( )
    {
        if( this.player != null )
        {
            // stop keeps the player object; release is what frees it.
            this.player.stop( );
            this.callback.onStateChanged( PlayerState.STATE_STOP );
        }
    }

    /**
     * @param position seconds
     */
    public void seekTo( int position )
    {
        // A seek before the audio is prepared is dropped.
        if( isPrepared( ) )
        {
            this.player.seekTo( position * 1000 );
        }
    }

    public void setSpeed( float speed )
    {
        // Without a player the speed is dropped; VoicePlayController applies its speed again after
        // each play.
        if( this.player != null )
        {
            this.player.setSpeed( speed );
        }
    }

    public void release( )
    {
        if( this.player != null )
        {
            this.player.release( );
            // Cleared so that isPlaying and isPrepared return false after release.
            this.player = null;
        }
    }
}
