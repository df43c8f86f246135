/*
 * Callback invoked when a pop-up is dismissed, taking no arguments.
 */
package com.torbedor.iReader.ui.extension.pop.item;

public interface ListenerOnPopDismiss {
	void onPopDismiss();
}
