package com.torbedor.iReader.ui.view.widget.editor;

class ZyEditorHelper$4$1$1 implements Runnable
{
	final ZyEditorHelper$4$1 owner;
	
	ZyEditorHelper$4$1$1(ZyEditorHelper$4$1 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		// The editor is closed only if it still exists.
		if (owner.editorView != null) {
			owner.editorView.disapear();
		}
	}
}
