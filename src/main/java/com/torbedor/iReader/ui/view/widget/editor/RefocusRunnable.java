/*
 * Posted 200 ms after a resume in state 2 with the panel open; it refocuses the text field, then
 * reapplies the current state so the keyboard is requested again.
 */
package com.torbedor.iReader.ui.view.widget.editor;

class RefocusRunnable implements Runnable {
	final ZyEditorView editorView;

	RefocusRunnable(ZyEditorView editorView) {
		super();
		this.editorView = editorView;
	}

	@Override
	public void run() {
		this.editorView.editText.requestFocus();
		ZyEditorView.callApplyState(this.editorView, this.editorView.state);
	}
}
