package com.torbedor.iReader.read.ui.chap;

/** 目录窗口底部 (目录/书签/笔记) 的点击 */
public interface ListenerBookChapNote {
    void onBookChapNote(int index);
}
