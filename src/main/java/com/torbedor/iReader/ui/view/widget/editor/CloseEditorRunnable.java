/*
 * Hides the owning result listener's editor view when run, if that view is set.
 */
package com.torbedor.iReader.ui.view.widget.editor;

class CloseEditorRunnable implements Runnable
{
	final ReplySubmitResultListener owner;
	
	CloseEditorRunnable(ReplySubmitResultListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		if (owner.editorView != null) {
			owner.editorView.disapear();
		}
	}
}
