/*
 * Runnable posted by AccountChangeNotifier that calls onAfterAccountChange on each
 * still-referenced callback with the old and new user names. It holds the notifier's lock for the
 * whole loop. Callbacks should not register or unregister listeners from inside the call, since
 * the list is being iterated.
 */
package com.torbedor.iReader.account;

import java.lang.ref.WeakReference;

class AfterAccountChangeTask implements Runnable {
    final AccountChangeNotifier manager;
    final String oldUserName;
    final String newUserName;

    AfterAccountChangeTask(AccountChangeNotifier manager, String oldUserName, String newUserName) {
        this.manager = manager;
        this.oldUserName = oldUserName;
        this.newUserName = newUserName;
    }

    @Override
    public void run() {
        synchronized (manager.lock) {
            for (WeakReference<IAccountChangeCallback> ref : manager.callbacks) {
                if (ref != null && ref.get() != null) {
                    IAccountChangeCallback callback = ref.get();
                    callback.onAfterAccountChange(oldUserName, newUserName);
                }
            }
        }
    }
}
