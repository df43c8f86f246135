/*
 * Relays only book-limit changes from the text field to the editor's insert-book icon; image, bold
 * and red updates are dropped. It is installed for entrance 98, where only the book button is
 * shown.
 */
package com.torbedor.iReader.ui.view.widget.editor;

class BookOnlyUIUpdateListener implements ZyEditText.IZyUIUpdateListener {
	final ZyEditorView editorView;

	BookOnlyUIUpdateListener(ZyEditorView editorView) {
		super();
		this.editorView = editorView;
	}

	@Override
	public void updateInsertBook(boolean isFull) {
		ZyEditorView.callUpdateBookIcon(this.editorView, isFull);
	}

	@Override
	public void updateInsertImg(boolean isFull) {
	}

	@Override
	public void updateStyleBold(boolean isBold) {
	}

	@Override
	public void updateStyleRed(boolean isSelected) {
	}
}
