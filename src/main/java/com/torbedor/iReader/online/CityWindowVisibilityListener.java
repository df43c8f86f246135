/*
 * Visibility callback that acts on whatever window the owning helper holds at the time of the
 * call. Removal detaches the window from its parent and clears the owner's reference, so later
 * callbacks and onBackPress see no window; showing makes it visible. Both do nothing when no
 * window is set.
 */
package com.torbedor.iReader.online;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowVisibilityCallback;

/*package*/ class CityWindowVisibilityListener implements CityWindowVisibilityCallback {

  	private final OnlineHelper owner;

  	CityWindowVisibilityListener(OnlineHelper owner) {
  		super();
  		this.owner = owner;
  	}


      @Override
      public void onRemove() {
          if (owner.mCityWindow != null) {
              ViewGroup parent = (ViewGroup) owner.mCityWindow.getParent();
              if (parent != null) {
                  // The reference is cleared only when the window had a parent; a window that is
                  // already detached stays referenced.
                  parent.removeView(owner.mCityWindow);
                  owner.mCityWindow = null;
              }
          }
      }

      @Override
      public void onShow() {
          if (owner.mCityWindow != null) {
              owner.mCityWindow.setVisibility(View.VISIBLE);
          }
      }
  }
