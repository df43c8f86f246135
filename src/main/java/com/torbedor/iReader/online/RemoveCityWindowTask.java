/*
 * Runnable posted by CityWindowStateListener for state 4 that detaches the owner's current window
 * from its parent view. Unlike CityWindowVisibilityListener.onRemove, it leaves owner.mCityWindow
 * set.
 */
package com.torbedor.iReader.online;

import android.view.ViewGroup;

/*package*/ class RemoveCityWindowTask implements Runnable {
  	private final CityWindowStateListener stateListener;

  	RemoveCityWindowTask(CityWindowStateListener stateListener) {
  		super();
  		this.stateListener = stateListener;
  	}

    @Override
    public void run() {
        if (stateListener.owner.mCityWindow != null) {
            ViewGroup parent = (ViewGroup) stateListener.owner.mCityWindow.getParent();
            if (parent != null)
                parent.removeView(stateListener.owner.mCityWindow);
        }
    }
  	
}
