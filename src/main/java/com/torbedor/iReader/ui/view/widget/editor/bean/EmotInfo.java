package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * 单个表情，服务端 sticker_info 列表中的一项（字段名与接口json一致）
 */
public class EmotInfo
{
    public int id;//表情id
    public int pack_id;//所属表情包id
    public String name;//表情名称
    public String sticker_str;//字符表情的文本
    public String sticker_url;//表情图片地址
}
