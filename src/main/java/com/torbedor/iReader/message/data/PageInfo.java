package com.torbedor.iReader.message.data;

/**
 * Paging state from a list reply. has_next stays an int as sent, and each field is 0 when its key
 * is missing.
 */
public class PageInfo {
	private int hasNext;
	private int endId;
	private int pageSize;
	private int totalRecord;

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
