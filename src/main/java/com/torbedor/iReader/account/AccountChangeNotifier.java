/*
 * Process-wide registry of account-change listeners, held through weak references so that
 * registering never keeps a listener alive. addCallback and removeCallback edit the list under
 * lock. The two notify methods post a BeforeAccountChangeTask or AfterAccountChangeTask to the
 * handler from APP.getCurrHandler. Those tasks take the same lock and read the list directly on
 * that handler's thread. notifyAfterAccountChange also sets APP's switch-user flag before posting.
 */
package com.torbedor.iReader.account;

import android.os.Handler;

import com.torbedor.iReader.app.APP;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountChangeNotifier {
    private static AccountChangeNotifier instance = new AccountChangeNotifier();
    /**
     * Package-private so the posted tasks can synchronize on this same monitor while they iterate
     * the list.
     */
    Object lock = new Object();
    /**
     * Entries whose referent has been collected stay in the list until a removeCallback pass
     * sweeps them.
     */
    List<WeakReference<IAccountChangeCallback>> callbacks = new ArrayList<WeakReference<IAccountChangeCallback>>();

    public static AccountChangeNotifier getInstance() {
        return instance;
    }

    public void addCallback(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            // Duplicates are detected by identity, so registering the same object twice leaves one
            // entry.
            if (!containsCallback(callback)) {
                callbacks.add(new WeakReference<IAccountChangeCallback>(callback));
            }
        }
    }

    /**
     * The caller must hold lock, since this walks the shared list without synchronizing itself.
     */
    private boolean containsCallback(IAccountChangeCallback callback) {
        for (WeakReference<IAccountChangeCallback> cb : callbacks) {
            if (cb != null && cb.get() == callback) {
                return true;
            }
        }
        return false;
    }

    public void removeCallback(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            int len = callbacks.size();
            // Walks backward so removing index i does not shift entries not yet visited. The same
            // pass drops cleared references, e.g. [A, cleared, B] with B removed leaves [A].
            for (int i = len - 1; i >= 0; i--) {
                WeakReference<IAccountChangeCallback> ref = callbacks.get(i);
                if (ref == null || ref.get() == null || ref.get() == callback) {
                    callbacks.remove(i);
                }
            }
        }
    }

    public void notifyBeforeAccountChange(final String fromUserName, final String toUserName) {
        // With no registered callbacks nothing is posted.
        if (callbacks.size() == 0) {
            return;
        }
        final Handler uiHandler = APP.getCurrHandler();
        uiHandler.post(new BeforeAccountChangeTask(this, fromUserName, toUserName));
    }

    public void notifyAfterAccountChange(final String fromUserName, final String toUserName) {
        // With no callbacks this returns before setting the switch-user flag, so the flag is set
        // only when a task is posted.
        if (callbacks.size() == 0) {
            return;
        }
        APP.setSwitchUser(true);
        final Handler uiHandler = APP.getCurrHandler();
        uiHandler.post(new AfterAccountChangeTask(this, fromUserName, toUserName));
    }

    public void clearCallbacks() {
        synchronized (lock) {
            if (callbacks != null) {
                callbacks.clear();
            }
        }
    }
}
