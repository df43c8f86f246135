/*
 * Plays audio files embedded in a book through the shared player held by MediaPalyerMgr, streamed
 * from the local HttpServer started on the book's file. play() toggles pause or resume when given
 * the current path. For a new path it stops the shared player, takes audio focus, registers a
 * headset and phone-call receiver, and prepares the player asynchronously with listeners that
 * report back to this object. stop() releases focus and the receiver and clears currentPath. Focus
 * changes are routed to pause(), resume() and volume ducking.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.net.httpserver.HttpServer;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.MediaPalyerMgr;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.AuidoView;
import com.torbedor.read.iReader.plugin.R;

/**
 * Plays book audio through the shared MediaPalyerMgr player, fed by a local server URL. It holds
 * audio focus and a headset/phone receiver until stop().
 */
public class AudioPlayerController {
    private Activity activity = null;
    /**
     * The music-stream volume saved before ducking. -1 means there is nothing to restore.
     */
    private int savedVolume = -1;
    private AudioManager audioManager = null;
    /**
     * A fixed id, so the player frame can be found again in container and removed before a new
     * play or on stop.
     */
    private static int playerViewId = 2701234;
    private AudioFocusListener focusListener = null;
    private BookManager book;
    FrameLayout playerFrame = null;
    boolean playStopped = false;
    /**
     * True between a successful play() and stop(). It ensures focus is abandoned and the receiver
     * unregistered only once; unregistering a receiver that is not registered throws on Android.
     */
    private boolean receiverRegistered = false;
    ViewGroup container;

    /**
     * Compared in play() to decide between toggling and starting a new stream. stop() resets it to
     * null, so the next play() of any path starts fresh.
     */
    String currentPath = null;
    AudioPlayerCallback callback = null;
    AuidoView audioView;

    final private BroadcastReceiver headsetReceiver = new AudioInterruptReceiver(this);

    public interface AudioPlayerCallback {
        void showTtsWindow();

        void hideTtsWindow();
    }

    public AudioPlayerController(Activity aty, ViewGroup group, BookManager book) {
        activity = aty;
        container = group;
        audioManager = (AudioManager) APP.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener();
        this.book = book;
        audioView = new AuidoView(activity);
        playerFrame = new FrameLayout(activity);
        playerFrame.setId(playerViewId);
    }

    public void play(final String path) {
        // path must be non-null. If it matches the current file and is playing, it pauses. If it
        // matches but is not playing, it resumes. Any other path falls through to a full restart.
        if (path.equals(currentPath) && isPlaybackActive()) {
            // 如果播放的文件是一样的，那么就是直接暂停
            pause();
            return;
        } else if (path.equals(currentPath)) {
            resume();
            return;
        }
        if (container.findViewById(playerViewId) != null) {
            View view = container.findViewById(playerViewId);
            ((ViewGroup) view.getParent()).removeView(view);
        }
        MediaPalyerMgr.getInstance().stop();
        // When focus is refused, it returns before registering the receiver, so a later stop() has
        // nothing to unregister or abandon.
        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_GAIN) {
            APP.showToast(R.string.book_video_trun_off_other);
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        playStopped = false;
        APP.getAppContext().registerReceiver(headsetReceiver, filter);
        receiverRegistered = true;
        HttpServer config = HttpServer.getInstance();
        // The server is started for the book's file. Each entry is then fetched as <server
        // address>/?path=<url-encoded entry path>.
        config.start(book.getFilePath(), 0);

        try {
            MediaPlayer mediaPlayer = MediaPalyerMgr.getInstance().getPlayer();
            // The shared player may hold an earlier source, and setDataSource is only legal after
            // reset() has put it back in the Idle state.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(activity, Uri.parse(config.getHttpAddr() + "/?path=" + Util.urlEncode(path)));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new AudioPreparedListener(this, path));
            mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
            mediaPlayer.setOnErrorListener(new AudioErrorListener(this));
            // prepareAsync returns at once, and the outcome arrives through the prepared,
            // completion and error listeners set above. If a call in this block throws, the stack
            // trace is printed, while focus and the receiver stay held until stop().
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (container.findViewById(playerViewId) != null) {
            View view = container.findViewById(playerViewId);
            ((ViewGroup) view.getParent()).removeView(view);
        }
        MediaPalyerMgr.getInstance().stop();
        // Focus and the receiver are released together, only when play() got as far as
        // registering.
        if (receiverRegistered) {
            audioManager.abandonAudioFocus(focusListener);
            APP.getAppContext().unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
        currentPath = null;
        if (callback != null) {
            callback.hideTtsWindow();
        }
    }

    public boolean isPlaybackActive() {
        return MediaPalyerMgr.getInstance().isMediaPlaying();
    }

    public void resume() {
        // Starts the player only if one exists and is idle, and only after focus is granted again.
        // If focus is refused it returns before the icon update. Otherwise the play button shows
        // the pause icon even when the player was already running.
        if (MediaPalyerMgr.getInstance().getPlayer() != null && !MediaPalyerMgr.getInstance().getPlayer().isPlaying()) {
            if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_GAIN) {
                MediaPalyerMgr.getInstance().getPlayer().start();
            } else {
                APP.showToast(R.string.book_video_trun_off_other);
                return;
            }
        }
        if (audioView != null && audioView.mPlayView != null) {
            audioView.mPlayView.setBackgroundResource(R.drawable.book_view_audio_pause);
        }
    }

    public void pause() {

        // Pauses only a running player, but always switches the button back to the play icon.
        if (MediaPalyerMgr.getInstance().getPlayer() != null) {
            if (MediaPalyerMgr.getInstance().getPlayer().isPlaying()) {
                MediaPalyerMgr.getInstance().getPlayer().pause();
            }
        }
        if (audioView != null && audioView.mPlayView != null) {
            audioView.mPlayView.setBackgroundResource(R.drawable.book_view_audio_play);
        }
    }

    public boolean onVolumeKeyDown(int keycode, KeyEvent event) {
        // Volume up and down adjust the music stream with the system volume UI and consume the
        // key. Any other key returns false so the caller handles it. onVolumeKeyUp consumes every
        // key.
        switch (keycode) {
        case KeyEvent.KEYCODE_VOLUME_UP: {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN: {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
            return true;
        default:
            return false;
        }
    }

    public boolean onVolumeKeyUp(int keycode, KeyEvent event) {
        return true;
    }

    public void setCallback(AudioPlayerCallback callback) {
        this.callback = callback;
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // On loss, transient or permanent, playback pauses. On a duck request while playing,
            // the volume is halved with integer division, so 7 becomes 3, and the old value is
            // saved. On gain, playback resumes and the saved volume is restored once, then
            // cleared.
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                if (MediaPalyerMgr.getInstance().getPlayer() != null && MediaPalyerMgr.getInstance().getPlayer().isPlaying()) {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume / 2, 0);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                resume();
                if (savedVolume != -1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    savedVolume = -1;
                }
                break;

            }
        }
    }

}
