/*
 * fastjson shape of a reply holding navigation entries and message items.
 */
package com.torbedor.iReader.message.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MessageNavResponse {
	@JSONField(name = "navList")
	public List<NavItem> navList;

	@JSONField(name = "data")
	public List<MessageItem> data;

}
