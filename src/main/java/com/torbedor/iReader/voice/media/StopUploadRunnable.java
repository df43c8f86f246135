/*
 * Fires two minutes after playback stops or pauses. If a record still exists, it logs that fact
 * and closes the record with finishRecord(false).
 */
package com.torbedor.iReader.voice.media;

class StopUploadRunnable implements Runnable
{
    final ReadProgressManager controller;

    StopUploadRunnable( ReadProgressManager readProgressManager )
    {
        this.controller=readProgressManager;
    }

    @Override
    public void run( )
    {
        if( this.controller.readRecord != null )
        {
            this.controller.readRecord.logMessage( "停止之后一定时间未播放，触发上传" );
            this.controller.finishRecord( false );
        }
    }
}
