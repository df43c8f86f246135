/*
 * Callbacks for one chapter of a book in a voice player: fee loading and play loading, each with a
 * finish event, media preparation with its duration, buffering and play progress, state changes,
 * completion, errors and cancellation. The weight is held by each implementation through its
 * getter and setter.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * Listener of VoicePlayController. Listeners are called in ascending weight order.
 */
public interface VoicePlayListener
{
    void cancel( int bookId, int chapterId );

    int getWeight( );

    void setWeight( int weight );

    void loadFeeTasker( ChapterBean chapter );

    void loadFeeTaskerFinish( ChapterBean chapter );

    void loadPlayTasker( int bookId, int chapterId );

    void loadPlayTaskerFinish( ChapterBean chapter, String path );

    void onBufferingProgressChanged( ChapterBean chapter, int progress );

    void onCompletion( ChapterBean chapter );

    void onMediaError( int bookId, int chapterId, Exception e );

    void onMediaParepared( ChapterBean chapter, int duration );

    void onPlayPositionChanged( ChapterBean chapter, int percent );

    /**
     * Both extra and playState are passed through as given; this interface defines no values for
     * them.
     */
    void onPlayerStateChanged( ChapterBean chapter, String extra, int playState );
}
