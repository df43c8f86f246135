package com.torbedor.iReader.voice.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.core.download.logic.FileManagerHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.exception.DrmException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 听书播放控制: the one audio book player of the app. VoiceService hands it play, pause, stop, speed
 * and seek commands; its listeners (ReadProgressManager first) get every player event.
 */
public class VoicePlayController
{
    private static VoicePlayController sInstance;

    final Handler mainHandler;

    final List<VoicePlayListener> listeners = new ArrayList<>( );

    final PlayerCallbackInterface callback;

    final TingMediaPlayer mediaPlayer;

    ReadProgressManager readProgressManager;

    ChapterBean currentChapter;

    List<ChapterBean> chapterList;

    int albumId;

    int audioId;

    int downloadType;

    String vipCode;

    String pendingKey;

    String currentTokenType;

    /** Whether the "continue where you stopped" reminder is shown. */
    boolean reminderEnabled = true;

    boolean choiceShowing;

    /** True after the user stopped playback; a natural end then moves to no next chapter. */
    boolean userStopped;

    public boolean showDialog = true;

    private float speed = 1.0F;

    private VoicePlayController( )
    {
        this.mainHandler = new Handler( Looper.getMainLooper( ) )
        {
            @Override
            public void handleMessage( Message msg )
            {
                // 412: the play token was refused for an authorized album (arg1 album, arg2 audio)
                if( msg.what == 412 )
                {
                    String message = msg.getData( ).getString( "KEY_TOKEN_INVALID_MSG" );
                    notifyError( msg.arg1, msg.arg2, new DrmException( message, null ) );
                }
            }
        };
        this.callback = new PlayerCallback( this );
        this.mediaPlayer = new TingMediaPlayer( this.callback );
        this.readProgressManager = new ReadProgressManager( );
        addListener( this.readProgressManager );
        Account.getInstance( ).addAccountChangeCallback( new AccountChangeListener( this ) );
    }

    public static synchronized VoicePlayController getInstance( )
    {
        if( sInstance == null )
        {
            sInstance = new VoicePlayController( );
        }
        return sInstance;
    }

    public void addListener( VoicePlayListener listener )
    {
        if( listener != null && !this.listeners.contains( listener ) )
        {
            this.listeners.add( listener );
            Collections.sort( this.listeners, new WeightComparator<VoicePlayListener>( ) );
        }
    }

    public void removeListener( VoicePlayListener listener )
    {
        this.listeners.remove( listener );
    }

    public void setChapterList( List<ChapterBean> chapters )
    {
        this.chapterList = chapters;
    }

    public ChapterBean getCurrentChapter( )
    {
        return this.currentChapter;
    }

    /**
     * The book type (request type) of the audio loaded.
     */
    public int getReqType( )
    {
        return this.downloadType;
    }

    public boolean isPlaying( )
    {
        return this.mediaPlayer.isPlaying( );
    }

    /**
     * Plays task. A null task, or the chapter already loaded, resumes where it paused.
     */
    public void play( ChapterBean task )
    {
        this.userStopped = false;
        if( task == null || ( this.currentChapter != null && this.mediaPlayer.isPrepared( )
                              && task.mBookId == this.currentChapter.mBookId
                              && task.mChapterId == this.currentChapter.mChapterId ) )
        {
            this.mediaPlayer.resume( );
            return;
        }
        load( task );
    }

    public void pause( )
    {
        this.mediaPlayer.pause( );
    }

    public void stop( )
    {
        this.userStopped = true;
        this.mediaPlayer.stop( );
    }

    void stopPlay( )
    {
        stop( );
    }

    public void setSpeed( float speed )
    {
        this.speed = speed;
        this.mediaPlayer.setSpeed( speed );
    }

    public float getSpeed( )
    {
        return this.speed;
    }

    /**
     * Moves the current chapter to task's position (seconds); another chapter is loaded there.
     */
    public void seekBy( ChapterBean task )
    {
        if( task == null )
        {
            return;
        }
        if( this.currentChapter != null && this.mediaPlayer.isPrepared( )
            && task.mBookId == this.currentChapter.mBookId
            && task.mChapterId == this.currentChapter.mChapterId )
        {
            this.mediaPlayer.seekTo( task.mPosition );
        }
        else
        {
            load( task );
        }
    }

    /**
     * The chapter of bookId that is loaded, or null.
     */
    public ChapterBean getChapter( int bookId )
    {
        if( this.currentChapter != null && this.currentChapter.mBookId == bookId )
        {
            return this.currentChapter;
        }
        return null;
    }

    /**
     * The chapter that follows chapterId in the chapter list, or null.
     */
    ChapterBean getChapterById( int chapterId )
    {
        if( this.chapterList == null )
        {
            return null;
        }
        for( int i = 0; i < this.chapterList.size( ) - 1; i++ )
        {
            if( this.chapterList.get( i ).mChapterId == chapterId )
            {
                return this.chapterList.get( i + 1 );
            }
        }
        return null;
    }

    private ChapterBean findChapter( int bookId, int chapterId )
    {
        if( this.currentChapter != null && this.currentChapter.mBookId == bookId
            && this.currentChapter.mChapterId == chapterId )
        {
            return this.currentChapter;
        }
        if( this.chapterList != null )
        {
            for( ChapterBean chapter : this.chapterList )
            {
                if( chapter.mBookId == bookId && chapter.mChapterId == chapterId )
                {
                    return chapter;
                }
            }
        }
        ChapterBean chapter = new ChapterBean( );
        chapter.mBookId = bookId;
        chapter.mChapterId = chapterId;
        chapter.mType = this.downloadType;
        return chapter;
    }

    void playChapter( int bookId, int chapterId )
    {
        this.userStopped = false;
        load( findChapter( bookId, chapterId ) );
    }

    void startChapter( int bookId, int chapterId, int type )
    {
        ChapterBean chapter = findChapter( bookId, chapterId );
        chapter.mType = type;
        chapter.mPosition = 0;
        chapter.percent = 0;
        this.userStopped = false;
        load( chapter );
    }

    /**
     * Opens the current chapter again at its position (after a token or the DRM time came).
     */
    void reload( )
    {
        if( this.currentChapter != null )
        {
            load( this.currentChapter );
        }
    }

    void switchPlayType( int playType, boolean notify )
    {
        this.mediaPlayer.setPlayType( playType );
        if( notify )
        {
            notifyStateChange( PlayerState.STATE_STOP );
        }
    }

    /**
     * Playback ended with no chapter to follow: the player is let go.
     */
    void finishPlayback( )
    {
        this.mediaPlayer.release( );
    }

    void reportProgress( ChapterBean chapter, float percent, int action )
    {
        applyProgress( chapter, percent, action );
    }

    /**
     * Takes percent as chapter's progress; the playing chapter jumps there.
     */
    void applyProgress( ChapterBean chapter, float percent, int action )
    {
        if( chapter == null )
        {
            return;
        }
        chapter.percent = percent;
        chapter.mPosition = ( int )( percent * chapter.mDuration );
        if( chapter == this.currentChapter && this.mediaPlayer.isPrepared( ) )
        {
            this.mediaPlayer.seekTo( chapter.mPosition );
        }
    }

    void notifyStateChange( int playState )
    {
        for( VoicePlayListener listener : new ArrayList<>( this.listeners ) )
        {
            listener.onPlayerStateChanged( this.currentChapter, null, playState );
        }
    }

    /**
     * The free part of a chapter ended: listeners offer its purchase.
     */
    void notifyChapterEnd( int bookId, int chapterId )
    {
        ChapterBean chapter = findChapter( bookId, chapterId );
        for( VoicePlayListener listener : new ArrayList<>( this.listeners ) )
        {
            listener.loadFeeTasker( chapter );
        }
    }

    void notifyError( int bookId, int chapterId, Exception e )
    {
        for( VoicePlayListener listener : new ArrayList<>( this.listeners ) )
        {
            listener.onMediaError( bookId, chapterId, e );
        }
    }

    /**
     * Path of a chapter's downloaded audio, laid out as the audio book downloader stores it.
     */
    static String getAudioPath( ChapterBean chapter )
    {
        return SDCARD.getCacheSDCardDir( ) + "iReader/ting/files/" + chapter.mBookId + "/"
               + chapter.mChapterId + ".abk";
    }

    private void load( ChapterBean chapter )
    {
        for( VoicePlayListener listener : new ArrayList<>( this.listeners ) )
        {
            listener.loadPlayTasker( chapter.mBookId, chapter.mChapterId );
        }
        this.currentChapter = chapter;
        this.albumId = chapter.mBookId;
        this.audioId = chapter.mChapterId;
        this.downloadType = chapter.mType;
        String path = getAudioPath( chapter );
        // Not downloaded: the address kept with the chapter's play right (its fee answer)
        AlbumAssetBean asset = FILE.isExist( path ) ? null : FileManagerHelper.instance( ).createFileManager(
         chapter.mType ).getOrderInfo( chapter.mBookId, chapter.mChapterId );
        if( asset != null && !TextUtils.isEmpty( asset.mUrl ) )
        {
            path = asset.mUrl;
        }
        for( VoicePlayListener listener : new ArrayList<>( this.listeners ) )
        {
            listener.loadPlayTaskerFinish( chapter, path );
        }
        this.mediaPlayer.play( path, chapter.mPosition );
        this.mediaPlayer.setSpeed( this.speed );
    }
}
