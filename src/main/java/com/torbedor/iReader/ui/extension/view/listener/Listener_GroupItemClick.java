/*
 * Callback for a click on a group item, given the view and its position.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

public interface Listener_GroupItemClick {
	public void onGroupItemClick(View v, int position);
}
