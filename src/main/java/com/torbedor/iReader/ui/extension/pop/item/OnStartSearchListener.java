/*
 * Callback to start a search, given an int type and an untyped payload.
 */
package com.torbedor.iReader.ui.extension.pop.item;

public interface OnStartSearchListener {
	public void onStartSearch(int type, Object object);
}
