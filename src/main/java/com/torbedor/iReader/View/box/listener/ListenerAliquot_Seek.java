/*
 * Both callbacks carry the range (max, min) and the current value.
 */
package com.torbedor.iReader.View.box.listener;

public interface ListenerAliquot_Seek {
    /** 每调整一步 */
    void onAdjustSeek(int max, int min, int curr);

    /** 连续调整停下后 */
    void onAliquot_Seek(int max, int min, int curr);
}
