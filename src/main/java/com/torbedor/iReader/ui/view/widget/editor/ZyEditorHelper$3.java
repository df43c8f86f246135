package com.torbedor.iReader.ui.view.widget.editor;

import android.os.Bundle;

/**
 * Carries the showReply arguments until login completes, then opens the editor.
 */
final class ZyEditorHelper$3 implements Runnable {
	final ZyEditorHelper.IInteractListener interactListener;
	final ZyEditorHelper.IUIListener uiListener;
	final Bundle bundle;
	
	ZyEditorHelper$3(Bundle bundle, ZyEditorHelper.IInteractListener interactListener, ZyEditorHelper.IUIListener uiListener)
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
