/*
 * One navigation tab read by fastjson from key, title, url and active; Serializable so it can go
 * through Java serialization.
 */
package com.torbedor.iReader.message.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NavItem implements Serializable {

    @JSONField(name = "key")
    public String key;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "active")
    public boolean active;
}
