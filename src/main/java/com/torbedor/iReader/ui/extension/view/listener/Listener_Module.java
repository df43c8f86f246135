/*
 * Callback passing a clicked view together with its Module.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

import com.torbedor.iReader.bookshelf.item.Module;

public interface Listener_Module {
	public void onModule(View v, Module mModule);
}
