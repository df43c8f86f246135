package com.torbedor.iReader.idea;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.tools.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-app broadcasts between screens: receivers register with the actions they take. A plain
 * broadcast reaches every matching receiver later on the main thread; an ordered one reaches them
 * now, in the order they registered, until one aborts it, and tells whether one did (consumed it).
 */
public class ActionObservable {
    private final Map<ActionReceiver, IntentFilter> mReceivers = new LinkedHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** A receiver of in-app broadcasts; in an ordered broadcast it may stop further delivery. */
    public abstract static class ActionReceiver {
        private boolean mAborted;

        public abstract void onReceive(Context context, Intent intent);

        /** Stops an ordered broadcast at this receiver; it counts as consumed. */
        public void abortBroadcastImp() {
            mAborted = true;
        }
    }

    public synchronized void registerBroadcastReceiver(ActionReceiver receiver, IntentFilter actions) {
        if (receiver != null && actions != null) {
            mReceivers.put(receiver, actions);
        }
    }

    public synchronized void unregisterBroadcastReceiver(ActionReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public synchronized void unregisterAll() {
        mReceivers.clear();
    }

    private synchronized ArrayList<ActionReceiver> receiversOf(Intent intent) {
        ArrayList<ActionReceiver> list = new ArrayList<>();
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return list;
        }
        for (Map.Entry<ActionReceiver, IntentFilter> entry : mReceivers.entrySet()) {
            if (entry.getValue().hasAction(action)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /** Delivers now, in order, until a receiver aborts; true when one did. */
    public boolean sendOrderedBroadcast(Intent intent) {
        Context context = AppContext.get();
        for (ActionReceiver receiver : receiversOf(intent)) {
            receiver.mAborted = false;
            receiver.onReceive(context, intent);
            if (receiver.mAborted) {
                receiver.mAborted = false;
                return true;
            }
        }
        return false;
    }

    /** Delivers to every matching receiver on the main thread. */
    public void sendBroadcast(final Intent intent) {
        final ArrayList<ActionReceiver> receivers = receiversOf(intent);
        if (receivers.isEmpty()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.get();
                for (ActionReceiver receiver : receivers) {
                    receiver.onReceive(context, intent);
                }
            }
        });
    }
}
