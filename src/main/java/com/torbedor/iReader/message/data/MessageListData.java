/*
 * Pairs the entries of one list page with its PageInfo. The no-arg constructor leaves both null;
 * parseMessageList fills them through the setters.
 */
package com.torbedor.iReader.message.data;

import java.util.List;

public class MessageListData {
	private List<MessageEntry> items;
	private PageInfo page;

	public MessageListData() {
		super();
	}

	public MessageListData(List<MessageEntry> items, PageInfo page) {
		super();
		this.items = items;
		this.page = page;
	}

	public List<MessageEntry> getItems() {
		return items;
	}

	public void setItems(List<MessageEntry> items) {
		this.items = items;
	}

	public PageInfo getPage() {
		return page;
	}

	public void setPage(PageInfo page) {
		this.page = page;
	}

}
