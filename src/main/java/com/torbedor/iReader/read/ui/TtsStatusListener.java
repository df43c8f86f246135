/*
 * Connects TTS engine events to BookBrowserFragment. It shows or hides the TTS window with id
 * 900000004 through the fragment's mControl and forwards chapter and page changes. When the window
 * is open, it updates the TTS mode and timeout shown there. Show and hide each check whether the
 * window is showing first, so repeated events neither open it twice nor dismiss a window that is
 * closed.
 */
package com.torbedor.iReader.read.ui;

import android.text.TextUtils;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tts.TtsListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadTTS;

class TtsStatusListener implements TtsListener {

    final BookBrowserFragment fragment;

    TtsStatusListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStatusChanged(TTSStatus stat) {
        switch (stat) {
        case Play:

            {
                String bookId;
                // An empty or null bookIdText falls back to the numeric id of the fragment's
                // current book.
                if (TextUtils.isEmpty(fragment.bookIdText)) {
                    bookId = String.valueOf(fragment.mBook.getBookItem().mBookID);
                } else {
                    bookId = fragment.bookIdText;
                }
                String chapterId = String.valueOf(fragment.getCurrentChapterId());
            }
            break;

        default:
            break;

        }
    }

    @Override
    public void onShowTtsWindow() {
        // Opens the window only when it is not already showing.
        if (!fragment.mControl.isShowing(900000004)) {
            fragment.showTtsWindow(1);
        }
    }

    @Override
    public void onHideTtsWindow() {
        if (fragment.mControl.isShowing(900000004)) {
            fragment.mControl.dissmiss(900000004);
        }
    }

    @Override
    public void onChapterChanged() {
        fragment.onChapterChanged();
    }

    @Override
    public void onPageChanged() {
        fragment.onPageChanged();

        // In headset TTS mode, a page change reopens the TTS window if it was closed.
        if (fragment.mIsHeadsetTts && !fragment.mControl.isShowing(900000004)) {
            fragment.showTtsWindow(0);
        }
        String bookID = String.valueOf(fragment.mBook.getBookItem().mBookID);
        String charID = String.valueOf(fragment.mBook.getChapterIndex());
    }

    @Override
    public void onTtsModeChanged(int language) {
        // The config is switched first, whether or not the window is open. The window text is
        // refreshed only when it is showing, and the instanceof test also excludes null.
        fragment.configChanger.ttsModeTo(language);
        if (fragment.mControl.isShowing(900000004)) {
            AbsWindow w = fragment.mControl.getWindow(900000004);
            if (w != null && w instanceof WindowReadTTS) {
                WindowReadTTS ttsWindow = (WindowReadTTS) w;
                ttsWindow.setTTSCheckText(language, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                        ConfigMgr.getInstance().getReadConfig().mTTSVoiceO); // 语音类型
            }
        }
    }

    @Override
    public void onTimeoutChanged(int time) {
        // Only an open WindowReadTTS receives the new timeout; otherwise the value is not applied
        // here.
        if (fragment.mControl.isShowing(900000004)) {
            AbsWindow w = fragment.mControl.getWindow(900000004);
            if (w != null && w instanceof WindowReadTTS) {
                WindowReadTTS ttsWindow = (WindowReadTTS) w;
                ttsWindow.setTTSTimeout(time);
            }
        }
    }
}
