package com.torbedor.iReader.ui.view.widget.editor;

/**
 * Editor entrances beyond the ZyEditorHelper.ENTRANCE_* ones.
 */
public class EntranceSet
{
    // 应用内消息回复，带编辑框的控制条显示剩余字数
    public static final int APPMSG = 9;
}
