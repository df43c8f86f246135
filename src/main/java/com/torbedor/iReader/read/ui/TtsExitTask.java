package com.torbedor.iReader.read.ui;

/**
 * Posted after the TTS controller exits: closes the TTS panel.
 */
class TtsExitTask implements Runnable {
    final TtsPanelListener panel;

    TtsExitTask(TtsPanelListener panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.fragment.mControl.dissmiss(900000004);
    }
}
