/*
 * Callbacks for read-aloud changes: status, window shown or hidden, chapter, page, language mode
 * and timeout.
 */
package com.torbedor.iReader.read.Tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/** 朗读状态回调 */
public interface TtsListener
{
	void onStatusChanged(TTSStatus stat);

	void onShowTtsWindow();

	void onHideTtsWindow();

	void onChapterChanged();

	void onPageChanged();

	void onTtsModeChanged(int language);

	void onTimeoutChanged(int time);
}
