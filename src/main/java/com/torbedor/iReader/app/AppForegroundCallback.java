/*
 * Updates app-wide foreground state and the alarm machinery as the app moves between foreground
 * and background. It shares the owning AppLifecycleManager's backgroundTask with the application
 * handler. Going to background posts that task 8 seconds later. Returning to foreground removes
 * it, so a quick return cancels it before it runs.
 */
package com.torbedor.iReader.app;

import android.os.Handler;

import com.torbedor.iReader.Platform.Collection.CollectionHelper;
import com.torbedor.iReader.Platform.msg.channel.AlarmChannelManager;
import com.torbedor.iReader.globalDialog.GlobalDialogHelper;
import com.torbedor.iReader.message.loop.AlarmLooper;

class AppForegroundCallback implements AppLifecycleCallback {

    final AppLifecycleManager owner;

    AppForegroundCallback(final AppLifecycleManager presenter) {
        owner = presenter;
    }

    @Override
    public void onForeground() {
        APP.sIsFontground = true;

        GlobalDialogHelper.onAppForeground();

        // Handler and alarm work happen only once APP reports it is initialized; the foreground
        // flag and the dialog hook are updated either way.
        if (APP.isInited()) {
            Handler handler = IreaderApplication.getInstance().getHandler();
            handler.removeCallbacks(owner.backgroundTask);

            AlarmChannelManager.getInstance().enableAlarmChannel();

            if (AlarmLooper.isInited()) {
                AlarmLooper.getInstance().resumeAlarm();
            }
        }
    }

    @Override
    public void onBackground() {
        APP.sIsFontground = false;

        if (APP.isInited()) {
            AlarmChannelManager.getInstance().stopAlarmChannel();

            if (AlarmLooper.isInited()) {
                AlarmLooper.getInstance().pauseAlarm();
            }
            Handler handler = IreaderApplication.getInstance().getHandler();
            handler.postDelayed(owner.backgroundTask, 8000);

            // Collected data is flushed on each background transition, after alarms are paused and
            // the delayed task is posted.
            CollectionHelper.flush();
        }

    }
}
