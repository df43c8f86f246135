/*
 * Handles callbacks from the read-aloud panel. Each setting change is saved through configChanger,
 * and voice display names also go into ReadConfig, before being applied to the running
 * ttsController. Exit stops TTS with the menu reason and posts TtsExitTask. The timeout option
 * opens a timeout window under id 900000002.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSControl;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowReadTTSTimeOut;
import com.torbedor.read.iReader.plugin.R;

class TtsPanelListener implements ListenerTTSControl
{
    final BookBrowserFragment fragment;
    final WindowReadTTS tts;

    TtsPanelListener(BookBrowserFragment fragment, WindowReadTTS tts)
    {
        this.fragment = fragment;
        this.tts = tts;
    }

    public void onHide()
    {
        // ShowMenuBarTask closes this same window id, 900000004, before opening the menu.
        fragment.mControl.dissmiss(900000004);

    }

    @Override
    public void onEnterTing()
    {
        // The audio edition is not opened from here: the panel is closed.
        onHide();
    }

    @Override
    public void onExitTTS()
    {
        fragment.ttsController.exit(BID.StopReason.menu, true);
        fragment.getHandler().post(new TtsExitTask(this));
    }

    @Override
    public void onChangeVoice(int engineIndex, String voiceName, String displayName)
    {
        // 语音类型发生改变
        if (engineIndex == 0)
        {
            fragment.configChanger.ttsVoiceLocalTo(voiceName);
            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameLocalTo(displayName);
        }
        else if (engineIndex == 1)
        {
            fragment.configChanger.ttsVoiceOnlineTo(voiceName);
            ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(displayName);
        }
        // Runs for any engineIndex, so values other than 0 and 1 change the live voice without
        // saving it.
        fragment.ttsController.changeVoice(voiceName);
    }

    @Override
    public void onChangeSpeed(int speed)
    {
        fragment.configChanger.ttsSpeedTo(speed);
        fragment.ttsController.changeSpeed(speed);

    }

    @Override
    public boolean onChangeMode(int mode, String toastText)
    {
        // Mode 1 with getNetType -1 is refused: a toast shows, config and controller stay
        // unchanged, and false goes back to the panel.
        if (mode == 1
                && Device.getNetType() == -1)
        {
            APP.showToast(R.string.tts_tip_auto_switch_local);
            return false;
        }
        fragment.configChanger.ttsModeTo(mode);
        fragment.ttsController.changeMode(mode);
        return true;
    }

    @Override
    public void onChangeExitTimeout()
    {
        // 定时
        WindowReadTTSTimeOut timeout = new WindowReadTTSTimeOut(fragment.getActivity());
        // The window starts from the controller's current timeout, and TtsTimeoutListener receives
        // the choice.
        timeout.init(fragment.ttsController.getTimeout());
        timeout.setListener(new TtsTimeoutListener(this));
        fragment.mControl.show(900000002, timeout);
    }

}
