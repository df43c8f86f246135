/*
 * Keeps one ongoing notification for audio playback, driven entirely by the action strings of the
 * intents passed to onStartCommand. Show builds the notification and puts the service in the
 * foreground. Update rebuilds it in place, and only after a show. Clear and exit tear it down.
 * Both show and update go through buildNotification, which refills a shared RemoteViews and starts
 * a cover download whenever the URL changes. The remoteViews, notification and mCoverUrl fields
 * stay set between calls until clearNotification resets them, so an update after a clear is
 * ignored until the next show.
 */
package com.torbedor.iReader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.read.iReader.plugin.R;

/**
 * A service that plays audio and keeps a notification for it: the cover, the title, a play and
 * an exit button. Subclasses give the actions, the notification id and the screen the
 * notification opens.
 * <p>
 * Show/update intents carry the extras "title", "content", "coverUrl" and "isPlaying".
 */
public abstract class AudioNotificationServiceBase extends Service {

    /**
     * Public so code outside this class can address the cover image view inside the notification
     * layout.
     */
    public static final int ID_COVER = R.id.audio_notification_cover;

    private static final String CHANNEL_ID = "audio_play";

    /**
     * Created once and refilled on each build, so show and update change the same view tree rather
     * than making a new one.
     */
    RemoteViews remoteViews;

    Notification notification;

    /**
     * Cover URL last sent to the loader; a rebuild with the same URL starts no new download.
     */
    private String mCoverUrl;

    public abstract Class getActivityClass();

    public abstract int getNotificationId();

    public abstract String getShowNotificationAction();

    public abstract String getUpdateNotificationAction();

    public abstract String getClearNotificationAction();

    public abstract String getPlayAction();

    public abstract String getStopForegroundAction();

    public abstract String getStartForegroundAction();

    public abstract String getExitAction();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may pass a null intent, and an intent may carry no action; neither can match
        // a command, so they are dropped.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action.equals(getShowNotificationAction())) {
            updateNotification(buildNotification(intent), true);
        } else if (action.equals(getUpdateNotificationAction())) {
            // An update that comes before any show, or after a clear, is ignored so it cannot post
            // a notification the user never asked for.
            if (notification != null) {
                updateNotification(buildNotification(intent), false);
            }
        } else if (action.equals(getClearNotificationAction())) {
            clearNotification();
        } else if (action.equals(getStopForegroundAction())) {
            // Passing false leaves the notification on screen while the service stops being
            // foreground.
            stopForeground(false);
        } else if (action.equals(getStartForegroundAction())) {
            // Moves the service back to the foreground with the notification last built; does
            // nothing if none is kept.
            if (notification != null) {
                startForeground(getNotificationId(), notification);
            }
        } else if (action.equals(getExitAction())) {
            clearNotification();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void clearNotification() {
        // Leaves the foreground and removes the notification, then resets all three fields so the
        // next show builds fresh views and reloads the cover.
        stopForeground(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(getNotificationId());
        }
        notification = null;
        remoteViews = null;
        mCoverUrl = null;
    }

    private Notification buildNotification(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later drop notifications without a channel, so the low-importance channel
        // is created the first time it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Android M and later accept FLAG_IMMUTABLE; earlier versions get no extra flag.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.audio_notification_service_base);
        }
        remoteViews.setTextViewText(R.id.audio_notification_title, intent.getStringExtra("title"));
        remoteViews.setTextViewText(R.id.audio_notification_content, intent.getStringExtra("content"));
        remoteViews.setImageViewResource(R.id.audio_notification_play, intent.getBooleanExtra("isPlaying", false)
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Both buttons use request code 0 but carry different actions, so they get separate
        // PendingIntents; setPackage keeps the broadcasts inside this app.
        remoteViews.setOnClickPendingIntent(R.id.audio_notification_play, PendingIntent.getBroadcast(this, 0,
                new Intent(getPlayAction()).setPackage(getPackageName()), flag));
        remoteViews.setOnClickPendingIntent(R.id.audio_notification_exit, PendingIntent.getBroadcast(this, 0,
                new Intent(getExitAction()).setPackage(getPackageName()), flag));

        Intent open = new Intent(this, getActivityClass());
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The screen that opens receives the same title, content, coverUrl and isPlaying extras
        // that built the notification.
        open.putExtras(intent);
        Notification built = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContent(remoteViews)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, flag | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();

        // The cover loads asynchronously into the cover folder, named by the URL's hashCode, and
        // the notification is returned at once. An empty or repeated URL starts no load; a URL
        // sent to the loader is remembered even if its load fails.
        String coverUrl = intent.getStringExtra("coverUrl");
        if (!TextUtils.isEmpty(coverUrl) && !coverUrl.equals(mCoverUrl)) {
            mCoverUrl = coverUrl;
            VolleyLoader.getInstance().get(coverUrl, PATH.getCoverDir() + coverUrl.hashCode(),
                    new NotificationImageListener(this));
        }
        return built;
    }

    /**
     * Posts n as this service's notification; with foreground the service is moved to the
     * foreground with it.
     */
    void updateNotification(Notification n, boolean foreground) {
        // A null notification leaves the current one and the stored field unchanged.
        if (n == null) {
            return;
        }
        // Stored so later start-foreground and update actions have a notification to work on.
        notification = n;
        if (foreground) {
            startForeground(getNotificationId(), n);
        } else {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(getNotificationId(), n);
            }
        }
    }
}
