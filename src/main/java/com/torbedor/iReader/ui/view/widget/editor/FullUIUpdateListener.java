/*
 * Relays every formatting change from the text field to the editor's toolbar. Book and image limit
 * flags re-tint the insert buttons, and bold and red flags swap the style button icons. It is
 * installed for entrance 1, where all these buttons exist.
 */
package com.torbedor.iReader.ui.view.widget.editor;

class FullUIUpdateListener implements ZyEditText.IZyUIUpdateListener {
	final ZyEditorView editorView;

	FullUIUpdateListener(ZyEditorView editorView) {
		super();
		this.editorView = editorView;
	}

	@Override
	public void updateInsertBook(boolean isFull) {
		ZyEditorView.callUpdateBookIcon(this.editorView, isFull);
	}

	@Override
	public void updateInsertImg(boolean isFull) {
		ZyEditorView.callUpdateImgIcon(this.editorView, isFull);
	}

	@Override
	public void updateStyleBold(boolean isBold) {
		this.editorView.updateBoldIcon(isBold);
	}

	@Override
	public void updateStyleRed(boolean isSelected) {
		this.editorView.updateRedIcon(isSelected);
	}
}
