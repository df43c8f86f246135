/*
 * Callbacks that report a progress value with its max and whether the user caused it.
 */
package com.torbedor.iReader.View.box.listener;

import android.view.View;

public interface ListenerSeek {
    /** 拖动停下 */
    void onSeek(View view, int progress, int max, boolean fromUser);

    /** 拖动或按钮调整中 */
    void adjust(View view, int progress, int max, boolean fromUser);
}
