/*
 * When a window closes, TTS resumes only if that window is the panel given at construction. For
 * any closed window, the navigation bar is then closed and chapterWindow cleared.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadTTS;

class TtsWindowStatusListener implements ListenerWindowStatus
{
    final BookBrowserFragment fragment;
    final WindowReadTTS tts;

    TtsWindowStatusListener(BookBrowserFragment fragment, WindowReadTTS tts)
    {
        this.fragment = fragment;
        this.tts = tts;
    }

    @Override
    public void onOpened(int viewId)
    {
    }

    @Override
    public void onClosed(int viewId)
    {
        if (tts.getId() == viewId)
        {
            fragment.ttsController.resume();
        }
        SystemBarUtil.closeNavigationBar(fragment.getActivity());
        fragment.chapterWindow = null;
    }
}
