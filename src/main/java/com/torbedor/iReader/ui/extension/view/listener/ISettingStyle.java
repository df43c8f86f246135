/*
 * Callbacks for reading-style settings. The default methods forward to onItemClick and
 * onReadTypeChanged, so implementers must supply only those two.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

import com.torbedor.iReader.read.Config.Config_Read_Summary;

public interface ISettingStyle {
	public void onItemClick(Config_Read_Summary ts, int index);

	/**
	 * 设置跳页方式的
	 * @param v
	 */
	public boolean onReadTypeChanged(View v);

	public default void onConfigItemChanged(Config_Read_Summary ts, int index) {
		onItemClick(ts, index);
	}

	public default boolean onStyleClick(View v) {
		return onReadTypeChanged(v);
	}

}
