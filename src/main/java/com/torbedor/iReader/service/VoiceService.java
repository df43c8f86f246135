/*
 * Turns start intents for voice playback into calls on the VoicePlayController singleton. It also
 * supplies the notification id, the action strings and the activity class that the base
 * notification service asks for. onStartCommand reads the intent's action, runs the matching
 * private handler and then always passes the intent on to super, so the base class also sees every
 * intent. Play and seek read a serialized ChapterBean from the "task" extra, and speed reads a
 * float "speed" extra.
 */
package com.torbedor.iReader.service;

import android.content.Intent;

import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayController;

/**
 * 听书服务
 */
@VersionCode(750)
public class VoiceService extends AudioNotificationServiceBase {

    /**
     * Returned by getNotificationId, so the base class posts, updates and clears this service's
     * notification under this id.
     */
    public static final int NOTIFICATION_ID = 2;
    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.voice.shownotification";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.voice.updatenotification";
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.voice.clearnotification";
    public static final String ACTION_STOP_FOREGROUND = "com.torbedor.ireader.voice.stopforground";
    public static final String ACTION_START_FOREGROUND = "com.torbedor.ireader.voice.startforground";
    public static final String ACTION_PLAY = "com.torbedor.ireader.voice.play";
    public static final String ACTION_PAUSE = "com.torbedor.ireader.voice.pause";
    public static final String ACTION_STOP = "com.torbedor.ireader.voice.stop";
    public static final String ACTION_SPEED = "com.torbedor.ireader.voice.speed";
    public static final String ACTION_SEEK_BY = "com.torbedor.ireader.voice.seekby";
    public static final String ACTION_SET_PLAYLIST = "com.torbedor.ireader.voice.setplaylist";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android can pass a null intent when it restarts a service, and an intent may carry no
        // action. Both skip the dispatch below but still reach super.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_PLAY:
                    handlePlay(intent);
                    break;
                case ACTION_PAUSE:
                    handlePause(intent);
                    break;
                case ACTION_STOP:
                    handleStop(intent);
                    break;
                case ACTION_SPEED:
                    handleSpeed(intent);
                    break;
                case ACTION_SEEK_BY:
                    handleSeekBy(intent);
                    break;
                // ACTION_SET_PLAYLIST shares the default branch, so it dispatches nothing here.
                // Actions that are not listed, such as the notification ones returned by the
                // getters below, are left to super.
                case ACTION_SET_PLAYLIST:
                default:
                    break;
            }

        }
        // This runs for every intent, including the ones handled above, and its return value
        // decides how Android treats the service after it is killed.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public Class getActivityClass() {
        return ClubPlayerActivity.class;
    }

    private void handlePlay(Intent intent) {
        ChapterBean task = (ChapterBean) intent.getSerializableExtra("task");
        boolean showDialog = intent.getBooleanExtra("showDialog", true);
        // The flag is set on the shared controller before play() so that this playback call sees
        // it. A missing "showDialog" extra counts as true.
        VoicePlayController.getInstance().showDialog = showDialog;
        VoicePlayController.getInstance().play(task);
    }

    private void handlePause(Intent intent) {
        VoicePlayController.getInstance().pause();
    }

    private void handleStop(Intent intent) {
        VoicePlayController.getInstance().stop();
    }

    private void handleSpeed(Intent intent) {
        // A missing "speed" extra gives 1.0f, which is normal speed.
        float speed = intent.getFloatExtra("speed", 1.0f);
        VoicePlayController.getInstance().setSpeed(speed);
    }

    private void handleSeekBy(Intent intent) {
        // seekBy receives the whole ChapterBean from "task". No separate position extra is read,
        // so any seek target has to travel inside that object.
        ChapterBean task = (ChapterBean) intent.getSerializableExtra("task");
        VoicePlayController.getInstance().seekBy(task);
    }

    private void handleSetPlaylist(Intent intent) {

    }

    @Override
    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    public String getShowNotificationAction() {
        return ACTION_SHOW_NOTIFICATION;
    }


    @Override
    public String getUpdateNotificationAction() {
        return ACTION_UPDATE_NOTIFICATION;
    }

    @Override
    public String getClearNotificationAction() {
        return ACTION_CLEAR_NOTIFICATION;
    }

    @Override
    public String getPlayAction() {
        // This literal is not equal to ACTION_PLAY, so an intent carrying it never reaches
        // handlePlay through the switch above. Only super handles it.
        return "com.torbedor.iReader.voice.media.play";
    }

    @Override
    public String getStopForegroundAction() {
        return ACTION_STOP_FOREGROUND;
    }

    @Override
    public String getStartForegroundAction() {
        return ACTION_START_FOREGROUND;
    }


    @Override
    public String getExitAction() {
        // Like the play action, this string matches no case in onStartCommand, so only the base
        // class acts on it.
        return "com.torbedor.iReader.voice.media.exit";
    }

}
