/*
 * Paging data of a list reply, copied from the page object by parseMessageList. It is Parcelable
 * so it can pass through a Parcel, and CREATOR rebuilds it with the Parcel constructor.
 */
package com.torbedor.iReader.message.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new PageCreator();

	/**
	 * Stored as an int, as read from has_next; no boolean view is offered here.
	 */
	private int hasNext;
	private int endId;
	private int pageSize;
	private int totalRecord;

	public PageInfo() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	PageInfo(Parcel in) {
		hasNext = in.readInt();
		endId = in.readInt();
		pageSize = in.readInt();
		totalRecord = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The four writes fix the Parcel layout, so a new field must go in the same position here
		// and in PageInfo(Parcel).
		dest.writeInt(hasNext);
		dest.writeInt(endId);
		dest.writeInt(pageSize);
		dest.writeInt(totalRecord);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getHasNext() {
		return hasNext;
	}

	public void setHasNext(int hasNext) {
		this.hasNext = hasNext;
	}

	public int getEndId() {
		return endId;
	}

	public void setEndId(int endId) {
		this.endId = endId;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

}
