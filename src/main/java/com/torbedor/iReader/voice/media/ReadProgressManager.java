/*
 * Listens to voice playback to keep book progress and listening time. Position and state saves run
 * on a dedicated HandlerThread, while the upload and stop-upload timers run on the main looper.
 * Play state 3 starts or continues a ReadTimeTracker record and schedules the repeating
 * UploadRunnable. States 0 and 4 save the chapter, pause the record and schedule
 * StopUploadRunnable two minutes later, which closes the record if play has not resumed. The
 * static saveBookProgress writes a serialized chapter to the downloader's file for the book, and
 * loadPlayTasker deletes that file when a different chapter loads.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.logic.DownloaderManager;
import com.torbedor.iReader.out.ReaderPluginBridge;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.ChapterSerializer;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.exception.MediaException;
import com.torbedor.read.iReader.plugin.R;

import drm.DrmStore;
import app.readtime.ReadTimeTracker;

public class ReadProgressManager implements VoicePlayListener
{
    /**
     * Time of the last posted position save, in milliseconds. It starts at 0, so the first
     * position update always saves.
     */
    private long lastSaveTime;

    Handler mainHandler;

    /**
     * Listening-time record for the current session. It is null until play state 3 and after an
     * account switch, and is read by UploadRunnable and StopUploadRunnable.
     */
    ReadTimeTracker readRecord;

    /**
     * True from a play state of 3 until the next state 0 or 4, so pause handling runs once per
     * playing stretch.
     */
    private boolean recording;

    /**
     * Posts to saveThread's looper, keeping the position and state save tasks off the main looper.
     */
    private Handler saveHandler;

    private HandlerThread saveThread;

    @VersionCode( 10800 )
    private Runnable stopUploadTask;

    @VersionCode( 10800 )
    Runnable uploadTask;

    public ReadProgressManager( )
    {
        super( );
        this.stopUploadTask = new StopUploadRunnable( this );
        this.uploadTask = new UploadRunnable( this );
        // The thread must start before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that isn't alive.
        this.saveThread = new HandlerThread( "进度保存线程" );
        this.mainHandler = new Handler( Looper.getMainLooper( ) );
        this.saveThread.start( );
        this.saveHandler = new Handler( this.saveThread.getLooper( ) );
    }

    @Override
    public void cancel( int bookId, int chapterId )
    {
    }

    @VersionCode( 10800 )
    public void resetOnAccountChange( String oldAccount,
                                      String newAccount )
    {
        // Only a real switch ends the record, and only when a record exists and login succeeded.
        // Old "a" to new "b" finishes it as paused; a null old account or the same name does
        // nothing.
        if( ( ( this.readRecord != null && PluginRely.isLoginSuccess( ) ) && oldAccount != null ) && !oldAccount.equals( newAccount ) )
        {
            this.finishRecord( true );
            // Dropping the record makes the next play state 3 open a new tracker.
            this.readRecord = null;
        }
    }

    @VersionCode( 10920 )
    public void uploadNow( )
    {
        if( this.readRecord != null )
        {
            if( this.mainHandler != null )
            {
                // Cancelling first keeps a single pending upload, since the run below re-posts
                // itself with a fresh delay.
                this.mainHandler.removeCallbacks( this.uploadTask );
            }
            this.uploadTask.run( );
        }
    }

    // Upload interval: three minutes in the foreground, one minute otherwise
    @VersionCode( 10920 )
    final int getSaveDelay( )
    {
        return APP.sIsFontground ? 180000 : 60000;
    }

    @Override
    public int getWeight( )
    {
        // WeightComparator orders listeners by this value, ascending. setWeight ignores its
        // argument, so the weight stays 0.
        return 0;
    }

    @Override
    public void loadFeeTasker( ChapterBean chapter )
    {
    }

    @Override
    public void loadFeeTaskerFinish( ChapterBean chapter )
    {
    }

    @Override
    public void loadPlayTasker( int bookId,
                                int chapterId )
    {
        ChapterBean currentChapter =
         VoicePlayController.getInstance( ).getChapter( bookId );
        // If the controller's chapter for this book differs from the one being loaded, the book's
        // saved progress file (the same path saveBookProgress writes) is deleted.
        if( ( currentChapter != null ) && ( currentChapter.mChapterId != chapterId ) )
        {
            FILE.delete(
             DownloaderManager.getInstance( ).getChapterDownloader( currentChapter.
              mType ).getFilePath( String.valueOf( bookId ) ) );
        }
    }

    @Override
    public void loadPlayTaskerFinish( ChapterBean chapter,
                                      String path )
    {
        // The read is recorded in DrmStore before the progress file for the loaded chapter is
        // written.
        DrmStore.getInstance( ).recordChapterRead( chapter.mBookId, chapter.mChapterId );
        ReadProgressManager.saveBookProgress( chapter );
    }

    @Override
    public void onBufferingProgressChanged( ChapterBean chapter,
                                            int progress )
    {
    }

    @Override
    public void onCompletion( ChapterBean chapter )
    {
    }

    @Override
    public void onMediaError( int bookId,
                              int chapterId,
                              Exception e )
    {
        String message;
        boolean isMediaException = e instanceof MediaException;
        if( isMediaException )
        {
            message = e.getMessage( );
        }
        else
        {
            if( e instanceof NetworkErrorException )
            {
                message = APP.getString( R.string.reminder_update_fail );
            }
            else
            {
                message = e.getMessage( );
            }
        }
        // Only MediaException messages are shown as a toast.
        if( isMediaException )
        {
            APP.showToast( message );
        }
    }

    @Override
    public void onMediaParepared( ChapterBean chapter,
                                  int duration )
    {
    }

    @Override
    public void onPlayPositionChanged( ChapterBean chapter,
                                       int percent )
    {
        // Persist the position at most every 30 seconds
        if( ( ( System.currentTimeMillis( ) - this.lastSaveTime ) > 30000L ) )
        {
            // The save runs on saveThread through PositionSaveRunnable; a callback 25 seconds
            // after the last save is skipped.
            this.saveHandler.post( new PositionSaveRunnable( this, chapter ) );
            this.lastSaveTime = System.currentTimeMillis( );
        }
    }

    @Override
    public void onPlayerStateChanged( ChapterBean chapter,
                                      String extra,
                                      int playState )
    {
        if( chapter != null )
        {
            // States 0 and 4 pause, and the record logs stop or pause respectively. State 3 means
            // playing; any other state is ignored.
            if( ( playState == 0 ) || ( playState == 4 ) )
            {
                // The chapter is saved on every stop or pause, even when no record exists.
                this.saveHandler.post( new StateChangeRunnable( this, chapter ) );
                if( this.readRecord != null )
                {
                    this.readRecord.logMessage( ( playState == 0 ) ? "停止" : "暂停" );
                    if( this.recording )
                    {
                        this.recording = false;
                        // Both timers are cleared first, so the upload loop halts and only one
                        // stop-upload timer is pending.
                        this.mainHandler.removeCallbacks( this.uploadTask );
                        this.mainHandler.removeCallbacks( this.stopUploadTask );
                        // Upload the record if playback stays stopped for two minutes
                        this.mainHandler.postDelayed( this.stopUploadTask, 120000L );
                        this.readRecord.onPause( );
                        ReaderPluginBridge.stopVoicePlayback( chapter.mBookId );
                    }
                }
            }
            else
            {
                if( playState == 3 )
                {
                    // Starting play marks the book as just read and pushes it to the first
                    // position in the book order.
                    BookItem bookItem = DBAdapter.getInstance( ).queryBookID(
                     chapter.mBookId, chapter.mType );
                    if( bookItem != null )
                    {
                        bookItem.mReadTime = System.currentTimeMillis( );
                        DBAdapter.getInstance( ).updateBook( bookItem );
                        DBAdapter.getInstance( ).pushBookToFirstOrder(
                         bookItem.mID );
                    }
                    // A resume within two minutes cancels the pending stop upload, so the record
                    // stays open.
                    this.mainHandler.removeCallbacks( this.stopUploadTask );
                    this.mainHandler.postDelayed( this.uploadTask,
                     ( ( long )this.getSaveDelay( ) ) );
                    // There are four cases. With no record, one is opened. For a different book,
                    // the old record is closed as paused and a new one opened. For the same book
                    // after a pause, the record resumes and marks a chapter change with true. For
                    // the same book while recording, the record only notes the chapter with false.
                    if( this.readRecord == null )
                    {
                        this.readRecord = new ReadTimeTracker( chapter.mType,
                         chapter.mBookId, chapter.mChapterId );
                        ReaderPluginBridge.startVoicePlayback(
                         chapter.mBookId, chapter.mCoverUrl );
                    }
                    else if( !this.readRecord.isSameBook( chapter.mType,
                     chapter.mBookId ) )
                    {
                        ReaderPluginBridge.stopVoicePlayback(
                         this.readRecord.getBookId( ) );
                        ReaderPluginBridge.startVoicePlayback(
                         chapter.mBookId, chapter.mCoverUrl );
                        // finishRecord acts on the old record before the field is replaced.
                        this.finishRecord( true );
                        this.readRecord = new ReadTimeTracker(
                         chapter.mType, chapter.mBookId, chapter.mChapterId );
                    }
                    else if( !this.recording )
                    {
                        ReaderPluginBridge.startVoicePlayback(
                         chapter.mBookId, chapter.mCoverUrl );
                        this.readRecord.onResume( );
                        this.readRecord.onChapterChanged(
                         chapter.mChapterId, true );
                    }
                    else
                    {
                        this.readRecord.onChapterChanged(
                         chapter.mChapterId,
                         false );
                    }
                    this.recording = true;
                }
            }
        }
    }

    @VersionCode( 10800 )
    void finishRecord( boolean pause )
    {
        // onResume is called before setStopped. The argument is true on an account or book switch
        // and false from StopUploadRunnable.
        if( this.readRecord != null )
        {
            this.readRecord.onResume( );
            this.readRecord.setStopped( pause );
        }
    }

    public static void saveBookProgress( ChapterBean chapter )
    {
        // A null chapter or an empty serialization writes nothing. Otherwise the text overwrites
        // the file at the chapter downloader's path for the book id, which is the file
        // loadPlayTasker deletes.
        if( chapter != null )
        {
            int position = chapter.mPosition;
            int duration = chapter.mDuration;
            String serialize =
             ChapterSerializer.serialize( chapter );
            if( !TextUtils.isEmpty( serialize ) )
            {
                String filePath = DownloaderManager.getInstance( ).getChapterDownloader(
                 chapter.mType ).getFilePath(
                 String.valueOf( chapter.mBookId ) );
                FILE.writeFile( serialize.getBytes( ), filePath );
            }
        }
    }

    @Override
    public void setWeight( int weight )
    {
    }
}
