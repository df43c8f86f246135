/*
 * Serializable so that a chapter-pack request can travel inside a ReadOrder. startIndex and
 * endIndex bound the chapters, and downloadURL and payURL are separate addresses.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import java.io.Serializable;

/**
 * 章节包下载请求: 书籍、起止章节与计费下载地址
 */
public class ChapPackFeeInfo implements Serializable {
    private static final long serialVersionUID = 4391502664307329751L;

    public int bookId;
    public String bookName;
    public String bookDisplayName;
    public int startIndex;
    public int endIndex;
    public String downloadURL;
    public String payURL;
    public String assetInfo;
}
