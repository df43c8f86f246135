package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * Saves a chapter's progress when playback stops or pauses; runs on the save thread.
 */
class StateChangeRunnable implements Runnable
{
    final ReadProgressManager manager;

    final ChapterBean chapter;

    StateChangeRunnable( ReadProgressManager manager, ChapterBean chapter )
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
