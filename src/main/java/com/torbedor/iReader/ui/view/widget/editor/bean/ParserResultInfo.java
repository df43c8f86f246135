package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * 交给 ZyEditorParser 解析的编辑器html内容
 */
public class ParserResultInfo
{
    public String html;
}
