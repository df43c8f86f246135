/*
 * Forwards a drawable invalidation from an emoticon span to one fixed view, so the whole view
 * redraws whenever any span's drawable changes.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;

import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEmotImgSpan;

final class EmotInvalidateCallback implements ZyEmotImgSpan.Callback
{
	final View targetView;
	
	EmotInvalidateCallback(View targetView)
	{
		this.targetView = targetView;
	}
	
	@Override
	public void invalidateDrawable(@NonNull Drawable drawable)
	{
		targetView.invalidate();
	}
}
