package com.torbedor.iReader.read.Core.Class;

import android.graphics.Point;

import com.torbedor.iReader.tools.LOG;

public class TwoPoint {

	public Point mPoint1 = new Point();
	public Point mPoint2 = new Point();

	public boolean isForward(boolean is_h) {
		// true when the second point lies before the first one on the chosen axis

		if(is_h) {
			return mPoint2.x < mPoint1.x;
		} else {
			return mPoint2.y < mPoint1.y;
		}
	}

	/**
	 * Both fields are public and can be reassigned, so either may be null; printInfo reads them
	 * without this check.
	 */
	public boolean isValid() {
		if (mPoint1 != null && mPoint2 != null)
			return true;
		return false;
	}

	public void printInfo() {
		LOG.E("LOG", "Point1:[" + mPoint1.x + "," + mPoint1.y + "]," + "Point2:[" + mPoint2.x + "," + mPoint2.y + "]");
	}
}
