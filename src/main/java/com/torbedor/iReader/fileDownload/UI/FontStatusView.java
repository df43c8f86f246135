/*
 * Shows a centered single-line label with a font row's download percent or its description, and
 * marks the font in use with the selected state.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * 字体行右侧的状态: 下载中/暂停显示百分比，其余显示说明；正在使用的字体为选中态
 */
public class FontStatusView extends TextView {

    public FontStatusView(Context context) {
        this(context, null);
    }

    public FontStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    /**
     * @param status   下载状态(1 下载中, 2 暂停, 4 完成, 5 安装中, 其余未下载)
     * @param progress 进度，0~1，安装中为 100
     */
    public void setStatus(int status, double progress, boolean inUse, String description) {
        setSelected(inUse);
        switch (status) {
            case 1:
            case 2:
                // Progress is capped at 1 and truncated: 0.375 → "37%", 1.2 → "100%". Locale.US
                // keeps the digits ASCII.
                setText(String.format(Locale.US, "%d%%", (int) (Math.min(progress, 1) * 100)));
                break;
            case 5:
                setText("100%");
                break;
            default:
                // A null description shows as empty text.
                setText(description == null ? "" : description);
                break;
        }
    }
}
