/*
 * A launch event for the user-center launch topic that starts a new session when it is built and
 * begins with serial number zero.
 */
package com.torbedor.iReader.Platform.Collection.app;

import com.torbedor.iReader.Platform.Collection.BEvent;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;
import com.torbedor.iReader.Platform.Collection.base.EventUtil;
import com.torbedor.iReader.Platform.Collection.user.UserCenterEvent;

public class LaunchEvent extends UserCenterEvent{
	public LaunchEvent() {
		// Any later EventQueue.enqueueEvent call overwrites the serial number with the queue's own
		// counter.
		super(CollectionUtil.CONFIG_TOPIC_LAUNCH,null);
		EventUtil.generateSession(BEvent.getAppContext());
		this.mSerialnumber = 0;
	}
}
