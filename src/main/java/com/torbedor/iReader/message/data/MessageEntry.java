/*
 * Holds one message of a parsed list page, filled field by field by
 * MessageJsonParser.parseMessageList.
 */
package com.torbedor.iReader.message.data;

public class MessageEntry {
	public static final String OFF_MORE = "off_more";

	private int id;
	private String title;
	private String content;
	private String icon;
	private String url;
	private String source;
	/**
	 * Copied from the reply's is_read as an int, so it holds whatever number the server sent, or 0
	 * when the key is absent.
	 */
	private int isRead;
	/**
	 * Kept as the string the server sent; no date parsing happens here.
	 */
	private String publishTime;
	/**
	 * Public and set directly by the parser, unlike the other fields.
	 */
	public String type;

	/**
	 * desc and bannerUrl come only from the nested ext object and stay null when a list item has
	 * none.
	 */
	private String desc;
	private String bannerUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

}
