package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * Saves the play position of a chapter; runs on ReadProgressManager's save thread.
 */
class PositionSaveRunnable implements Runnable
{
    final ReadProgressManager manager;

    final ChapterBean chapter;

    PositionSaveRunnable( ReadProgressManager manager, ChapterBean chapter )
    {
        this.manager = manager;
        this.chapter = chapter;
    }

    @Override
    public void run( )
    {
        ReadProgressManager.saveBookProgress( this.chapter );
    }
}
