/*
 * Package-private callbacks for playback pause, start and exit.
 */
package com.torbedor.iReader.read.ui;

interface Listener_VideoPaly {
    void onPlayPause();

    void onPlayStart();

    void onPlayExit();
}
