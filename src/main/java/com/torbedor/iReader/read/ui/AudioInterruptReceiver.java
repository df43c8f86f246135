/*
 * Turns headset, outgoing-call and phone-state broadcasts into pauses of the shared
 * AudioPlayerController. It keeps no state of its own and never resumes playback.
 */
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Pauses the book audio when the headset is pulled out, a call goes out or the phone rings.
 */
class AudioInterruptReceiver extends BroadcastReceiver {
    final AudioPlayerController controller;

    AudioInterruptReceiver(AudioPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // state 0 is unplugged
            if (intent.getIntExtra("state", 0) == 0 && controller.isPlaybackActive()) {
                controller.pause();
            }
        } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            // An outgoing call pauses without checking whether playback is active.
            controller.pause();
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Both ringing and off-hook pause; any other phone state, such as idle, leaves
            // playback as it is.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                controller.pause();
            }
        }
    }
}
