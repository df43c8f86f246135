/*
 * A single-method contract; each implementer reports its own upward-scroll ability to the
 * containing list.
 */
package com.torbedor.iReader.ui.view.widget;

/**
 * 嵌在联动列表里的子View，自己回答能否继续向上滚（决定下拉刷新能否开始）
 */
public interface ILibraryTabLinkageItem {
    boolean canScrollUp();
}
