package com.torbedor.iReader.app;

/**
 * Posted once the bookshelf has been finished on exit: ends the services and the process.
 */
final class ExitRunnable implements Runnable {

    @Override
    public void run() {
        APP.killProcessWhenExit();
    }
}
