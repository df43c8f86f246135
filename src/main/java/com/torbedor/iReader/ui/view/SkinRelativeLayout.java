/*
 * A RelativeLayout whose height is reduced by Util.getMZSmartBarHeight() when it is offered
 * exactly the display height, and that otherwise measures normally.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

public class SkinRelativeLayout extends RelativeLayout {

	public SkinRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public SkinRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SkinRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// Only the size is compared here, not the mode.
		if (heightSpecSize == DeviceInfor.DisplayHeight()) {
			// The height becomes EXACTLY the remainder, so 1920 with a bar of 100 yields exactly
			// 1820.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSpecSize - Util.getMZSmartBarHeight(), MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

}
