/*
 * Callbacks for text-to-speech controls: exit, enter, switching between local (0) and online (1)
 * mode with a package name, and changes to voice, speed and exit timeout.
 */
package com.torbedor.iReader.ui.extension.view.listener;

public interface ListenerTTSControl {
	public static int TTS_MODE_LOCAL = 0;
	public static int TTS_MODE_ONLINE = 1;
	
	public void onExitTTS();

	public void onEnterTing();

	public boolean onChangeMode(int mTTS_MODE, String packetName);

	public void onChangeVoice(int voice, String voiceName, String language);

	public void onChangeSpeed(int speed);
	
	public void onChangeExitTimeout();

}
