package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;

/**
 * 转圈进度Drawable（上传图片等处）
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {

    public MaterialProgressDrawable(Context context) {
        super(context);
    }

    /**
     * @param width        圆的宽（px）
     * @param height       圆的高（px）
     * @param centerRadius 圆弧半径
     * @param strokeWidth  线宽
     * @param arrowWidth   箭头宽，0为无箭头
     * @param arrowHeight  箭头高
     */
    public void setSizeParameters(double width, double height, double centerRadius, double strokeWidth,
                                  float arrowWidth, float arrowHeight) {
        setCenterRadius((float) centerRadius);
        setStrokeWidth((float) strokeWidth);
        setArrowEnabled(arrowWidth > 0 && arrowHeight > 0);
        setArrowDimensions(arrowWidth, arrowHeight);
        setBounds(0, 0, (int) width, (int) height);
    }
}
