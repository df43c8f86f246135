/*
 * Deferred task that asks UiUtil to show the virtual keyboard for the focused folder name input.
 * It reads the context and input from the focus listener that posted it.
 */
package app.shelf.folder;

import com.torbedor.iReader.tools.UiUtil;

class ShowKeyboardRunnable implements Runnable {

    final FolderNameFocusListener focusListener;

    ShowKeyboardRunnable(FolderNameFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {
        UiUtil.requestVirtualKeyboard(focusListener.context, focusListener.editText);
    }

}
