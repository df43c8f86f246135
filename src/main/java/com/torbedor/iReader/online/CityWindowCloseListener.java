/*
 * Close callback that asks the shared CityWindowManager to close the owner's current window,
 * passing 2 and the window, the same call onBackPress and handleCityWindowResult make.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowCloseCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowManager;

/*package*/ class CityWindowCloseListener implements CityWindowCloseCallback {

  	private final OnlineHelper owner;

  	CityWindowCloseListener(OnlineHelper owner) {
  		super();
  		this.owner = owner;
  	}

    @Override
    public void onClose() {
        CityWindowManager.getInstance().closeWindow(2, owner.mCityWindow);
    }
}
