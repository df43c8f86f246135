/*
 * Decides whether a book file should be collected: it must exist, be non-empty and have the
 * extension epub or zyepub.
 */
package com.torbedor.report.collector;

import com.torbedor.iReader.tools.FILE;

public class OpenBookUtil {

    public static boolean shouldCollect(String path) {
        if (path == null) return false;
        if (FILE.isExist(path) && FILE.getSize(path) > 0) {
            String ext = FILE.getExt(path);
            // 上报支持的格式（epub和zyepub），其余格式不上报
            if ("epub".equals(ext) || "zyepub".equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
