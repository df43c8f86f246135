/*
 * Single-method callback receiving the LocalSearchBookInfo of a book whose file is gone.
 */
package com.torbedor.iReader.Plug.Search;

/**
 * 打开本地书籍时书籍文件已不存在的回调
 */
public interface ClearInvalidBookListener {
    void onClearInvalidBook(LocalSearchBookInfo bookInfo);
}
