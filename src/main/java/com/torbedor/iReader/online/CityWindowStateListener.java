/*
 * Maps city window state codes to view changes on the owner's current window. State 1 shows the
 * window, and states 2 and 3 switch a blocking window's background between half-transparent and
 * transparent. State 4 posts a RemoveCityWindowTask to the application handler, so the removal
 * runs later on that handler's thread. Nothing happens when no window is set or for other codes.
 */
package com.torbedor.iReader.online;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowStateCallback;
import com.torbedor.read.iReader.plugin.R;

/*package*/ class CityWindowStateListener implements CityWindowStateCallback {

  	/**
  	 * Package-visible so RemoveCityWindowTask can reach the window through this listener.
  	 */
  	final OnlineHelper owner;

  	CityWindowStateListener(OnlineHelper owner) {
  		super();
  		this.owner = owner;
  	}

    @Override
    public void onStateChange(int state) {
        if (owner.mCityWindow == null)
            return;
        switch (state) {
            case 1:
                owner.mCityWindow.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (owner.mCityWindow.isBlock())
                    owner.mCityWindow.setBackgroundColor(APP.getResources().getColor(R.color.search_harf_transparent_bg));
                break;
            case 3:
                if (owner.mCityWindow != null && owner.mCityWindow.isBlock())
                    owner.mCityWindow.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
                break;
            case 4:
                IreaderApplication.getInstance().getHandler().post(new RemoveCityWindowTask(this));
                break;
        }
    }
}
