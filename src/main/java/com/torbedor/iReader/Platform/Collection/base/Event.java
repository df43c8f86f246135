/*
 * Abstract base for collected events: a type string plus a serial number that EventQueue sets on
 * enqueue.
 */
package com.torbedor.iReader.Platform.Collection.base;

import org.json.JSONObject;

public abstract class  Event {
	protected String mType;
	public int mSerialnumber;
	
	public Event(String type){
		mType = type;
	}
	public abstract JSONObject prepareEventJSON();
	public abstract String getEventString();
}
