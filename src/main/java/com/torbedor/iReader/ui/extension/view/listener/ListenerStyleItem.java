/*
 * Callback for selecting a style item, given its summary and index.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.read.Config.Config_Read_Summary;

public interface ListenerStyleItem {
	public void onItemClick(Config_Read_Summary ts, int index);

}
