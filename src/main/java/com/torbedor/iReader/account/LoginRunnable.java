/*
 * Starts login on whichever activity is current when the runnable runs, not when it was created.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.plugin.PluginRely;

final class LoginRunnable implements Runnable {
    @Override
    public void run() {
        PluginRely.login(PluginRely.getCurrActivity());
    }
}
