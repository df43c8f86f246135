package com.torbedor.iReader.Platform.Collection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.torbedor.iReader.Platform.Collection.base.EventConfig;
import com.torbedor.iReader.Platform.Collection.user.UserCenterEvent;
import com.torbedor.iReader.Platform.Collection.user.UserCenterReportManager;
import com.torbedor.iReader.Platform.Collection.user.UserCenterUploader;
import com.torbedor.iReader.app.APP;

/**
 * Runs the collection work (queue writes, uploads) on one background thread.
 */
public final class BEvent {

    private static Context appContext;
    private static HandlerThread sThread;
    private static Handler sHandler;

    private BEvent() {
        throw new AssertionError();
    }

    public static Context getAppContext() {
        if (appContext == null)
            appContext = APP.getAppContext();
        return appContext;
    }

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sThread = new HandlerThread("collection");
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
        return sHandler;
    }

    public static void post(Runnable runnable) {
        if (runnable != null) {
            getHandler().post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            getHandler().postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Uploads the stored log files of the config's scene after delay ms. trigger tells why: 1 the
     * upload timer, 2 a full log file.
     */
    public static void trigUploadTimer(long delay, int trigger, EventConfig config) {
        if (config == null || config.getScene() != EventConfig.SCENE_UC_EVENT) {
            return;
        }
        postDelayed(new UserCenterUploader(config), Math.max(0, delay));
    }

    /**
     * Keeps an event that could not be sent: it goes to the user-centre queue, to go out with the
     * next batch.
     */
    public static void event(UserCenterEvent event) {
        UserCenterReportManager manager = CollectionManager.getReportManager();
        if (event != null && manager != null) {
            manager.enqueueEvent(event);
        }
    }
}
