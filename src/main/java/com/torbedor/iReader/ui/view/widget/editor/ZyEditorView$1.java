package com.torbedor.iReader.ui.view.widget.editor;

/**
 * Posted by onResume after 200 ms to refocus and re-apply the current state.
 */
class ZyEditorView$1 implements Runnable {
	final ZyEditorView editorView;

	ZyEditorView$1(ZyEditorView zyEditorView0) {
		super();
		this.editorView = zyEditorView0;
	}

	@Override
	public void run() {
		this.editorView.editText.requestFocus();
		ZyEditorView.callApplyState(this.editorView, this.editorView.state);
	}
}
