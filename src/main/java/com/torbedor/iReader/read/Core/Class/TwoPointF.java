/*
 * Holds two float points for measuring a pair of positions: isForward compares them on one axis,
 * and both distance methods return the straight-line distance computed with Math.hypot.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

import com.torbedor.iReader.tools.LOG;

public class TwoPointF {

	public PointF	mPoint1	= new PointF();
	
	public PointF	mPoint2	= new PointF();

	public boolean isForward(boolean ishorizontal) {
		// true when the second point lies before the first one on the chosen axis

		if (ishorizontal) {
			return mPoint2.x < mPoint1.x;
		} else {
			return mPoint2.y < mPoint1.y;
		}
	}

	public float getDistance() {
		// For example, (0,0) and (3,4) give hypot(3,4) = 5, and swapping the points gives the same
		// result.
		return (float) Math.hypot((mPoint2.x - mPoint1.x), (mPoint2.y - mPoint1.y));
	}
	
	public static float getDistanceOf(float x1,float y1,float x2,float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	public void printInfo() {
		LOG.E("LOG", "Point1:[" + mPoint1.x + "," + mPoint1.y + "]," + "Point2:[" + mPoint2.x + "," + mPoint2.y + "]");
	}
}
