/*
 * Consumes the back key-down when the editor is in state 1 with its panel open (height above 0). A
 * full-screen bar collapses the panel to 0, moves to state 2 with the matching switch icon and
 * calls the panel's showKeyboard. An inline bar hides the whole editor instead. Other keys,
 * actions and states pass through unconsumed.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.view.KeyEvent;
import android.view.View;

import com.torbedor.read.iReader.plugin.R;

class BackKeyListener implements View.OnKeyListener {
	final ZyEditorView editorView;

	BackKeyListener(ZyEditorView editorView) {
		super();
		this.editorView = editorView;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if(1 == this.editorView.state && this.editorView.emotView.getLayoutParams().height > 0) {
				if(this.editorView.isModeFullScreen()) {
					ZyEditorView.callApplyHeight(this.editorView, 0);
					this.editorView.state = 2;
					this.editorView.switchButton.setImageResource((1 == this.editorView.controlBarMode ? R.drawable.zyeditor_switch_emot_fullscreen : R.drawable.zyeditor_switch_emot));
					this.editorView.emotView.showKeyboard();
				}
				else {
					this.editorView.setVisibility(View.INVISIBLE);
				}

				return true;
			}
		}

		return false;
	}
}
