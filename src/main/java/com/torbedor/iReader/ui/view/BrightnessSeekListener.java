/*
 * Reports brightness slider changes to the layout's brightness listener and keeps the last value
 * in the layout's mCurProgress.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.View.box.listener.ListenerSeek;

class BrightnessSeekListener implements ListenerSeek {
    final ReadFooterSettingBrightLayout brightnessLayout;

    BrightnessSeekListener(ReadFooterSettingBrightLayout layout) {
        brightnessLayout = layout;
    }

    @Override
    public void onSeek(View view, int progress, int max, boolean fromUser) {

    }

    @Override
    public void adjust(View view, int progress, int max, boolean fromUser) {
        // Repeated callbacks with the same progress are dropped, so 40, 40, 41 gives two listener
        // calls.
        if (brightnessLayout.mCurProgress != progress) {
            brightnessLayout.mCurProgress = progress;
            if (brightnessLayout.mBrightListener != null) {
                brightnessLayout.mBrightListener.onChangeBright(brightnessLayout.mCurProgress);
            }
        }
    }
}
