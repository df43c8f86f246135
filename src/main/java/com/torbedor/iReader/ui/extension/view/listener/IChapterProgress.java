/*
 * Callbacks for a chapter progress control: a float seek change and a previous/next click.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

public interface IChapterProgress {
	void onChangeSeek(View v, float f);
	void onPreNextClick(View v);
}
