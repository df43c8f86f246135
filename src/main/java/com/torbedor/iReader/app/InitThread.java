package com.torbedor.iReader.app;

/**
 * Runs the application's data and background initialisation off the main thread.
 */
final class InitThread extends Thread {

    InitThread() {
        super("InitThread");
    }

    @Override
    public void run() {
        APP.initAPPData();
    }
}
