/*
 * fastjson shape of a list reply, with items under data and paging under page.
 */
package com.torbedor.iReader.message.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MessageListResponse {

    @JSONField(name = "data")
    public List<MessageItem> data;

    @JSONField(name = "page")
    public PageStatus page;
}
