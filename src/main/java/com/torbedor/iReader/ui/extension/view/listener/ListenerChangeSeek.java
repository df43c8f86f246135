package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * A single-callback seek listener with the same signature as IChapterProgress.onChangeSeek.
 */
public interface ListenerChangeSeek {
	
	/**
	 * 
	 * @param v
	 *            点击的view
	 * @param f
	 *            改变后的值
	 */
	public void onChangeSeek(View v, float f);
}
