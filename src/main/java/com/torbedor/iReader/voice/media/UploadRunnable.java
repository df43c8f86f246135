/*
 * Closes the current upload interval of the listening record, tells the plugin bridge the book
 * paused, then reschedules itself after getSaveDelay. Uploads therefore repeat every one or three
 * minutes until the timer is removed or the record is gone.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.out.ReaderPluginBridge;

class UploadRunnable implements Runnable
{
    final ReadProgressManager controller;

    UploadRunnable( ReadProgressManager manager )
    {
        this.controller=manager;
    }

    @Override
    public void run( )
    {
        if( this.controller.readRecord != null )
        {
            this.controller.readRecord.onExit( );
            ReaderPluginBridge.onVoicePause( this.controller.readRecord.getBookId( ) );
            if( this.controller.mainHandler != null )
            {
                this.controller.mainHandler.postDelayed( this.controller.uploadTask, ( ( long )this.controller.getSaveDelay( ) ) );
            }
        }
    }
}
