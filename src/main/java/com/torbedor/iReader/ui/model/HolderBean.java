/*
 * List item data whose style name picks the ViewHolder type.
 */
package com.torbedor.iReader.ui.model;

/**
 * 列表条目数据：样式名决定用哪种ViewHolder（见ViewType）
 */
public interface HolderBean {
    String getStyleName();
}
