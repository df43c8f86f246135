package com.torbedor.iReader.app;

import android.os.Handler;

import com.torbedor.iReader.Platform.Collection.CollectionHelper;
import com.torbedor.iReader.Platform.msg.channel.MessageChannel;
import com.torbedor.iReader.globalDialog.GlobalDialogHelper;

import tracker.ForegroundTracker;

class AppForegroundCallback implements AppLifecycleCallback {

    final AppLifecycleManager owner;

    AppForegroundCallback(final AppLifecycleManager presenter) {
        owner = presenter;
    }

    @Override
    public void onForeground() {
        APP.sIsFontground = true;

        GlobalDialogHelper.onAppForeground();

        if (APP.isInited()) {
            Handler handler = IreaderApplication.getInstance().getHandler();
            handler.removeCallbacks(owner.backgroundTask);

            MessageChannel.getInstance().start();

            if (ForegroundTracker.isInitialized()) {
                ForegroundTracker.getInstance().resume();
            }
        }
    }

    @Override
    public void onBackground() {
        APP.sIsFontground = false;

        if (APP.isInited()) {
            MessageChannel.getInstance().stop();

            if (ForegroundTracker.isInitialized()) {
                ForegroundTracker.getInstance().pause();
            }
            Handler handler = IreaderApplication.getInstance().getHandler();
            handler.postDelayed(owner.backgroundTask, 8000);

            CollectionHelper.flush();
        }

    }
}
