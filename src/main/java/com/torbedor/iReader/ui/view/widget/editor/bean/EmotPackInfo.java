package com.torbedor.iReader.ui.view.widget.editor.bean;

import java.util.List;

/**
 * 表情包，服务端 list 中的一项（字段名与接口json一致）
 */
public class EmotPackInfo
{
    public int id;//表情包id
    public String name;//表情包名称
    public int type;//ZyEditorHelper.PACK_TYPE_CHAR / PACK_TYPE_IMG
    public int own;//ZyEditorHelper.PACK_OWN_NO / PACK_OWN_YES
    public int is_free;//ZyEditorHelper.PACK_FREE_NO / PACK_FREE_YES
    public String icon;//表情包图标地址
    public String pack_url;//表情图标压缩包地址
    public int show_width;
    public int show_height;
    public String support_entrace;//逗号分隔的入口列表，"0"表示全部入口
    public List<EmotInfo> sticker_info;//包内表情
}
