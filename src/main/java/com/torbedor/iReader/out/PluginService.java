package com.torbedor.iReader.out;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Messenger service through which the host app talks to this reader: the host binds, sends its
 * messages (300 ping, 303 logout, 305 read-time data, 306 init) with a replyTo messenger, and gets
 * its answers on that messenger. When the last client unbinds, the service stops itself after a
 * short wait unless a new message cancels it.
 */
public class PluginService extends Service {

    private static final String TAG = "PluginService";

    /** Delay before an unbound service stops itself. */
    private static final long STOP_DELAY = 10 * 1000;

    Messenger clientMessenger;

    final Handler handler = new InternalMessageHandler(this);

    final Runnable pendingTask = new StopServiceTask(this);

    private final Messenger mMessenger = new Messenger(new ExternalMessageHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        log("onBind");
        handler.removeCallbacks(pendingTask);
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log("onUnbind");
        handler.postDelayed(pendingTask, STOP_DELAY);
        return super.onUnbind(intent);
    }

    /**
     * Sends a message to the host's reply messenger. False when there is none or it is gone.
     */
    boolean sendToPlugin(Message msg) {
        if (clientMessenger == null) {
            log("sendToPlugin, no client, msg.what:" + msg.what);
            return false;
        }
        try {
            clientMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            logError("sendToPlugin, e=" + e.getMessage());
            return false;
        }
    }

    void sendToClient(Message msg) {
        sendToPlugin(msg);
    }

    /**
     * The host's shelf changed: every listed book is announced to it once.
     */
    void updateBookIds(int[] bookIds, int[] bookTypes) {
        if (bookIds == null) {
            return;
        }
        for (int i = 0; i < bookIds.length; i++) {
            int type = bookTypes != null && i < bookTypes.length ? bookTypes[i] : 0;
            ReaderPluginBridge.addToBookShelf(bookIds[i], type);
        }
    }

    void log(String msg) {
        Logger.log(TAG + ", " + msg);
    }

    void logDebug(String msg) {
        Logger.log(TAG + ", " + msg);
    }

    void logError(String msg) {
        Log.e(TAG, msg);
    }
}
