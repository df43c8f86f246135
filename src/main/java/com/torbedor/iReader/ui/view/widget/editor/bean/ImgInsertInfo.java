package com.torbedor.iReader.ui.view.widget.editor.bean;

import com.torbedor.iReader.tools.STR;

/**
 * 编辑器中插入的图片：本地路径与上传后得到的网络地址、宽高
 */
public class ImgInsertInfo
{
    public String mLocalPath;//本地图片路径
    public String mCircleId;//上传地址所带的圈子id
    public String showImgurl;//展示地址
    public String saveImgurl;//提交保存的地址
    public int width;
    public int height;

    /**
     * Valid once the upload has returned both addresses.
     */
    public boolean isValid()
    {
        return !STR.isEmptyNull(showImgurl) && !STR.isEmptyNull(saveImgurl);
    }
}
