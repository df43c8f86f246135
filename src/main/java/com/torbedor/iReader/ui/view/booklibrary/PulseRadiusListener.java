package com.torbedor.iReader.ui.view.booklibrary;

/**
 * The pulse after the pop-in: the guide shrinks to the animated share of its size and swells back.
 */
class PulseRadiusListener extends PulseScaleListener {

    PulseRadiusListener(VoiceChannelGuideView view) {
        super(view);
    }
}
