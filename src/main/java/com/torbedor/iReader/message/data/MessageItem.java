/*
 * Maps one message item from JSON through fastjson field names.
 */
package com.torbedor.iReader.message.data;

import com.alibaba.fastjson.annotation.JSONField;

public class MessageItem {
    @JSONField(name = "id")
    public int id;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "isRead")
    public boolean isRead;

    @JSONField(name = "url")
    public String url;
    
    /**
     * The JSON key is spelled publichTime, so only that key fills publishTime.
     */
    @JSONField(name = "publichTime")
    public String publishTime;
    
    
}
