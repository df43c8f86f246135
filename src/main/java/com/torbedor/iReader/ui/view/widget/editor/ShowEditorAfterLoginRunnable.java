/*
 * Stores the bundle and both listeners of one editor request, and when run passes all three
 * unchanged to ZyEditorHelper.showEditorView, so the editor opens with the arguments captured at
 * creation.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.os.Bundle;

/**
 * Carries the showReply arguments until login completes, then opens the editor.
 */
final class ShowEditorAfterLoginRunnable implements Runnable {
	final ZyEditorHelper.IInteractListener interactListener;
	final ZyEditorHelper.IUIListener uiListener;
	final Bundle bundle;
	
	ShowEditorAfterLoginRunnable(Bundle bundle, ZyEditorHelper.IInteractListener interactListener, ZyEditorHelper.IUIListener uiListener)
	{
		this.bundle = bundle;
		this.interactListener = interactListener;
		this.uiListener = uiListener;
	}
	
	@Override
	public void run()
	{
		ZyEditorHelper.showEditorView(bundle, interactListener, uiListener);
	}
}
