/*
 * Callback for a click or long-click on an adapter item, given its position, data, view and
 * adapter.
 */
package com.torbedor.iReader.ui.extension.pop.item;

import android.view.View;

public interface ListenerAdapter {

	public void onClickListener(int position, Object data, View view, AdapterBase adapter);

	public void onLongClickListener(int position, Object data, View view, AdapterBase adapter);

}
