/*
 * Runnable posted by AccountChangeNotifier that calls onBeforeAccountChange on each
 * still-referenced callback under the notifier's lock. The boolean each callback returns is
 * ignored here, whereas in parseLoginResult a false return vetoes the switch.
 */
package com.torbedor.iReader.account;

import java.lang.ref.WeakReference;

class BeforeAccountChangeTask implements Runnable {
    final AccountChangeNotifier manager;
    final String oldUserName;
    final String newUserName;

    BeforeAccountChangeTask(AccountChangeNotifier manager, String oldUserName, String newUserName) {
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
                    callback.onBeforeAccountChange(oldUserName, newUserName);
                }
            }
        }
    }
}
