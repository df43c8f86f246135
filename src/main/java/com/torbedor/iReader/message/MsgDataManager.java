package com.torbedor.iReader.message;

import com.torbedor.iReader.message.data.MessageEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a page of messages into the rows the message list shows, one map per message under the
 * reply's own keys ("id" and "is_read" as Integer, the rest as String).
 */
public class MsgDataManager {

    public static List<Map<String, Object>> transformToMap(List<MessageEntry> items) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (items == null) {
            return rows;
        }
        for (MessageEntry item : items) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("id", item.getId());
            row.put("is_read", item.getIsRead());
            row.put("title", item.getTitle());
            row.put("content", item.getContent());
            row.put("icon", item.getIcon());
            row.put("url", item.getUrl());
            row.put("source", item.getSource());
            row.put("publish_time", item.getPublishTime());
            row.put("type", item.type);
            row.put("desc", item.getDesc());
            row.put("banner_url", item.getBannerUrl());
            rows.add(row);
        }
        return rows;
    }
}
