/*
 * Asks the tracker to attach its logger when a gesture ends more than ten seconds after its press;
 * returning false leaves the event to the view.
 */
package app.statistic;

import android.view.MotionEvent;
import android.view.View;

import app.readtime.ReadStatTracker;

final class UserTouchListener implements View.OnTouchListener {

	final ReadStatTracker callback;

	UserTouchListener(ReadStatTracker callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ReadLogUploader.lastTouchTime = System
					.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if (callback != null
					&& (System.currentTimeMillis() - ReadLogUploader.lastTouchTime) > 10 * 1000) {
				callback.attachLogger();
			}
			break;
		}
		return false;
	}

}
