/*
 * Paging state read by fastjson from camel-case keys such as hasNext and lastId.
 */
package com.torbedor.iReader.message.data;

import com.alibaba.fastjson.annotation.JSONField;

public class PageStatus {
    @JSONField(name = "hasNext")
    public int hasNext;

    @JSONField(name = "lastId")
    public int lastId;

    @JSONField(name = "pageSize")
    public int pageSize;

    @JSONField(name = "totalRecord")
    public int totalRecord;

    public boolean isHasNext() {
        // Any non-zero value counts as true; 0 gives false.
        return hasNext != 0;
    }
}
