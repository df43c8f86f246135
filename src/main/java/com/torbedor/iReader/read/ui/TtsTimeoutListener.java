package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.WindowReadTTSTimeOut;

/**
 * A chosen timeout goes to the controller and to the TTS panel, and the timeout list closes.
 */
class TtsTimeoutListener implements WindowReadTTSTimeOut.OnTimeOutListener {
    final TtsPanelListener panel;

    TtsTimeoutListener(TtsPanelListener panel) {
        this.panel = panel;
    }

    @Override
    public void onTimeOut(int minute) {
        panel.fragment.ttsController.setTimeout(minute);
        panel.tts.setTTSTimeout(minute);
        panel.fragment.mControl.dissmiss(900000002);
    }
}
