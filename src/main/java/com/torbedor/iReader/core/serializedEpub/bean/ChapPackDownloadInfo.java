/*
 * Reply shape for one chapter-pack batch. downloadInfos holds the book id, the end flag and one
 * chapterId/url pair for each chapter in the batch.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import java.util.List;

/**
 * 章节包计费回复: code 与本批章节的下载地址，end 表示已是最后一批
 */
public class ChapPackDownloadInfo {

    public int code;
    public String msg;
    public DownloadInfos downloadInfos;

    public static class DownloadInfos {
        public int bookId;
        public boolean end;
        public List<ChapDownloadInfo> chapDownInfoList;
    }

    public static class ChapDownloadInfo {
        public int chapterId;
        public String url;
    }
}
